# Stand-in for the application server's wsadmin tool: runs a jython script with python3, giving it an
# AdminConfig that reads and writes the server.xml files of the profile named by the first argument.
import glob
import os
import sys
import traceback
import xml.etree.ElementTree as ET

TAGS = {'Server': 'Server', 'JavaVirtualMachine': 'jvmEntries'}


class AdminConfig(object):
    def __init__(self, profile):
        self.trees = {}
        self.objects = {}
        self.changed = set()
        pattern = os.path.join(profile, 'config', 'cells', '*', 'nodes', '*', 'servers', '*', 'server.xml')
        for path in sorted(glob.glob(pattern)):
            parser = ET.XMLParser(target=ET.TreeBuilder(insert_comments=True))
            self.trees[path] = ET.parse(path, parser)

    def list(self, type, scope=None):
        paths = [self.objects[scope][0]] if scope else sorted(self.trees)
        ids = []
        for path in paths:
            for n, element in enumerate(self.trees[path].getroot().iter(TAGS[type])):
                config_id = '%s(%s#%s_%d)' % (element.get('name', ''), path, type, n + 1)
                self.objects[config_id] = (path, element)
                ids.append(config_id)
        return '\n'.join(ids)

    def showAttribute(self, config_id, name):
        return self.objects[config_id][1].get(name)

    def modify(self, config_id, attributes):
        path, element = self.objects[config_id]
        for name, value in attributes:
            element.set(name, value)
        self.changed.add(path)

    def save(self):
        for path in sorted(self.changed):
            self.trees[path].write(path, encoding='UTF-8', xml_declaration=True)
        self.changed.clear()


def main(argv):
    script = argv[argv.index('-f') + 1]
    try:
        config = AdminConfig(argv[0])
        with open(script) as source:
            code = compile(source.read(), script, 'exec')
        exec(code, {'__name__': '__main__', 'AdminConfig': config})
    except Exception:
        traceback.print_exc()
        return 1
    return 0


if __name__ == '__main__':
    sys.exit(main(sys.argv[1:]))
