# wsadmin jython script of legacy_protocol_511: enables SSLv3 in each server of the profile's
# configuration by setting the JSSE flag to false in its generic JVM arguments, then saves.
import re

flag = '-Dcom.ibm.jsse2.disableSSLv3'
setting = flag + '=false'
for server in AdminConfig.list('Server').splitlines():
    for jvm in AdminConfig.list('JavaVirtualMachine', server).splitlines():
        args = AdminConfig.showAttribute(jvm, 'genericJvmArguments') or ''
        if args.find(flag) != -1:
            args = re.sub(re.escape(flag) + r'\S*', setting, args)
        else:
            args = (args + ' ' + setting).strip()
        AdminConfig.modify(jvm, [['genericJvmArguments', args]])
AdminConfig.save()
