-- Uses every function of the plug-in. Run from the project's root (see README.md).
local zip = require('plugin.zipAndroid')

local dir = 'target/example'
local function report(name)
    return function(event)
        print(name .. ': isError = ' .. tostring(event.isError))
    end
end

-- A file to work on; uncompress makes the folder that holds a copy of it.
local file = io.open('target/example-hello.txt', 'w')
file:write(string.rep('Hello, zip! ', 100))
file:close()

zip.addFile({ path = dir .. '.zip', file = 'target/example-hello.txt', listener = report('addFile') })
zip.uncompress({ path = dir .. '.zip', folder = dir, listener = report('uncompress') })
zip.addFolder({ path = dir .. '.zip', folder = dir, level = 5, listener = report('addFolder') })
zip.removeFile({ path = dir .. '.zip', file = 'example-hello.txt', listener = report('removeFile') })
zip.compress({ path = dir .. '-secret.zip', folder = dir, password = 'secret', level = 0,
               listener = report('compress') })
zip.extractFile({ path = dir .. '-secret.zip', file = 'example-hello.txt', folder = dir .. '-out',
                  password = 'secret', listener = report('extractFile') })
zip.extractFile({ path = dir .. '-secret.zip', file = 'example-hello.txt', folder = dir .. '-out',
                  password = 'wrong', listener = report('extractFile with a wrong password') })

zip.init(function(event)
    print(event.name .. ': ' .. event.message)
end)
zip.show('hello')
