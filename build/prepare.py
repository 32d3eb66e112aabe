#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies put in
target/aars (classes onto the class path, res/ and manifests kept), mends the three res/ constructs
Debian's aapt 1 cannot read, links the app's resources with aapt into target/app.ap_, writes the R
classes (the app's two packages and each library's own), merges the libraries' manifest entries into
target/AndroidManifest.xml and tells Robolectric where both are."""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(base, 'target')
APP = 'com.dradevia.acidlabs.dradevia'
EXTRA_APP_PACKAGES = ['com.mappnet.dradevia']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
CLASSES_ONLY = ('android.support', 'android.arch')  # Glide 3 needs their classes; their res clash with AndroidX
TEST_ONLY = ('monitor-', 'espresso-idling-resource-')
AND = '{http://schemas.android.com/apk/res/android}'
TOOLS = '{http://schemas.android.com/tools}'


def unpack(aar):
    stem = os.path.basename(aar)[:-4]
    dest = os.path.join(target, 'aar', stem)
    if not os.path.exists(os.path.join(dest, '.done')):
        shutil.rmtree(dest, ignore_errors=True)
        zipfile.ZipFile(aar).extractall(dest)
        mend_res(os.path.join(dest, 'res'))
        open(os.path.join(dest, '.done'), 'w').close()
    classes = os.path.join(target, 'test-classes' if stem.startswith(TEST_ONLY) else 'classes')
    for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
    return dest


def mend_res(res):
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = re.sub(r'<id\s+name=', '<item type="id" name=', text)
            new = re.sub(r'<item type="id"([^>]*)>\s*</id>', r'<item type="id"\1/>', new)
            new = re.sub(r'<declare-styleable.*?</declare-styleable>',
                         lambda m: re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                                                lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0)),
                         new, flags=re.S)
        else:
            new = text.replace('"@id/', '"@+id/')
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def package_of(lib):
    path = os.path.join(lib, 'AndroidManifest.xml')
    return ET.parse(path).getroot().get('package') or '' if os.path.exists(path) else ''


def read_symbols(rtxt):
    symbols = {}
    for line in open(rtxt):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, names, symbols, gen):
    classes = {}
    for kind, name in sorted(names):
        if (kind, name) in symbols:
            jtype, value = symbols[(kind, name)]
            value = 'new int[] ' + value if jtype == 'int[]' else value
            classes.setdefault(kind, []).append('    public static final %s %s = %s;' % (jtype, name, value))
    out = os.path.join(gen, *package.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for kind, lines in classes.items():
            f.write('  public static final class %s {\n%s\n  }\n' % (kind, '\n'.join(lines)))
        f.write('}\n')


def merge_manifests(app_manifest, libs, out):
    ET.register_namespace('android', AND[1:-1])
    ET.register_namespace('tools', TOOLS[1:-1])
    tree = ET.parse(app_manifest)
    root = tree.getroot()
    app = root.find('application')
    seen = {(e.tag, e.get(AND + 'name')) for e in list(root) + list(app)}
    for lib in libs:
        path = os.path.join(lib, 'AndroidManifest.xml')
        if not os.path.exists(path):
            continue
        text = open(path, encoding='utf-8').read().replace('${applicationId}', APP)
        lroot = ET.fromstring(text)
        package = lroot.get('package')
        lapp = lroot.find('application')
        perms = [x for x in lroot if x.tag.startswith('uses-permission')]
        for e in perms + (list(lapp) if lapp is not None else []):
            name = e.get(AND + 'name')
            if name and name.startswith('.'):
                e.set(AND + 'name', package + name)
            key = (e.tag, e.get(AND + 'name'))
            if key in seen or e.get(TOOLS + 'node') == 'remove':
                continue
            seen.add(key)
            if e in perms:
                root.insert(0, e)
            else:
                app.append(e)
    tree.write(out, encoding='utf-8', xml_declaration=True)


def main():
    libs = [unpack(a) for a in sorted(glob.glob(os.path.join(target, 'aars', '*.aar')))]
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    merged = os.path.join(target, 'AndroidManifest.xml')
    merge_manifests(os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), libs, merged)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', merged,
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for lib in libs:
        if os.path.isdir(os.path.join(lib, 'res')) and not package_of(lib).startswith(CLASSES_ONLY):
            cmd += ['-S', os.path.join(lib, 'res')]
    if os.path.isdir(os.path.join(base, 'src', 'main', 'assets')):
        cmd += ['-A', os.path.join(base, 'src', 'main', 'assets')]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--output-text-symbols', target, '-F', os.path.join(target, 'app.ap_')]
    subprocess.run(cmd, check=True)
    symbols = read_symbols(os.path.join(target, 'R.txt'))
    for package in EXTRA_APP_PACKAGES:
        write_r(package, symbols.keys(), symbols, gen)
    by_package = {}
    for lib in libs:
        rtxt = os.path.join(lib, 'R.txt')
        package = package_of(lib)
        if os.path.exists(rtxt) and package and package != APP and not package.startswith(CLASSES_ONLY):
            by_package.setdefault(package, set()).update(read_symbols(rtxt).keys())
    for package, names in by_package.items():
        write_r(package, names, symbols, gen)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (merged, os.path.join(target, 'app.ap_'), APP))


main()
