# wsadmin jython script of legacy_protocol_511: prints the generic JVM arguments of each server in
# the profile's configuration, one line a JVM, the arguments in brackets and the server's name after.
for server in AdminConfig.list('Server').splitlines():
    name = AdminConfig.showAttribute(server, 'name')
    for jvm in AdminConfig.list('JavaVirtualMachine', server).splitlines():
        args = AdminConfig.showAttribute(jvm, 'genericJvmArguments') or ''
        print('genericJvmArguments [' + args + '] of server ' + name)
