#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks each AAR that maven-dependency-plugin listed (target/aar-main.txt, target/aar-test.txt):
   its classes.jar and libs/*.jar go into target/classes (test-only AARs into target/test-classes),
   since Maven puts no AAR on a class path.
2. Compiles src/main/res and the AARs' res folders with Debian's aapt2 and links them against
   framework-res.apk into target/resources.ap_, pinning every resource that a hand-written R.java
   names to that id (--stable-ids). R is generated only for packages that have no hand-written one.
   The build fails if a hand-written id disagrees with the linked table.
3. Writes com/android/tools/test_config.properties for Robolectric.
"""
import os, re, subprocess, sys, zipfile, glob

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.abspath(sys.argv[1])
src = os.path.join(root, 'src', 'main')
aapt_dir = os.path.join(target, 'aapt')
os.makedirs(aapt_dir, exist_ok=True)


def aar_list(name):
    path = os.path.join(target, name)
    return [p for p in open(path).read().strip().split(os.pathsep) if p] if os.path.exists(path) else []


def unpack_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if not entry.endswith('/') and entry != 'META-INF/MANIFEST.MF':
                z.extract(entry, dest)


def unpack_aar(aar, classes_dest):
    """Unpacks one AAR once; answers (package, res folder or None)."""
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, 'aar', name)
    done = os.path.join(classes_dest, '.aar-' + name)
    if not os.path.exists(out):
        zipfile.ZipFile(aar).extractall(out)
    if not os.path.exists(done):
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                unpack_jar(jar, classes_dest)
        os.makedirs(classes_dest, exist_ok=True)
        open(done, 'w').close()
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read()).group(1)
    res = os.path.join(out, 'res')
    return package, res if os.path.isdir(res) and os.listdir(res) else None


def run(*cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit('aapt2 failed:\n' + ' '.join(cmd) + '\n' + result.stdout + result.stderr)


def hand_written_ids():
    """(type, name) -> id of every hand-written R.java, and the packages that have one."""
    ids, packages = {}, set()
    for path in glob.glob(os.path.join(src, 'java', '**', 'R.java'), recursive=True):
        text = open(path).read()
        packages.add(re.search(r'^package ([\w.]+);', text, re.M).group(1))
        kind = None
        for line in text.splitlines():
            m = re.search(r'class (\w+)', line)
            if m and m.group(1) != 'R':
                kind = m.group(1)
            m = re.search(r'\bint (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
            if m and kind != 'styleable':
                ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids, packages


def packages_needing_r(hand_packages):
    """Packages of the app that use an R class which no hand-written R.java provides."""
    wanted = set()
    for path in glob.glob(os.path.join(target, 'src-main', '**', '*.*'), recursive=True):
        if not path.endswith(('.java', '.kt')):
            continue
        text = open(path, encoding='utf-8', errors='replace').read()
        m = re.search(r'^package ([\w.]+)', text, re.M)
        imports = set(re.findall(r'^import ([\w.]+)\.R\b;?$', text, re.M))
        wanted |= imports
        if m and not imports and re.search(r'(?<![\w.])R\.\w+\.\w+', text):
            wanted.add(m.group(1))
    return sorted(wanted - hand_packages)


def main():
    main_aars = aar_list('aar-main.txt')
    lib_res, lib_packages = [], []
    for aar in main_aars:
        package, res = unpack_aar(aar, os.path.join(target, 'classes'))
        lib_packages.append(package)
        if res:
            flat = os.path.join(aapt_dir, os.path.basename(aar)[:-4] + '.zip')
            if not os.path.exists(flat):
                run('aapt2', 'compile', '--dir', res, '-o', flat)
            lib_res.append(flat)
    for aar in aar_list('aar-test.txt'):
        if aar not in main_aars:
            unpack_aar(aar, os.path.join(target, 'test-classes'))

    app_flat = os.path.join(aapt_dir, 'app.zip')
    if os.path.exists(app_flat):
        os.remove(app_flat)
    run('aapt2', 'compile', '--dir', os.path.join(src, 'res'), '-o', app_flat)

    ids, hand_packages = hand_written_ids()
    stable = os.path.join(aapt_dir, 'stable-ids.txt')
    with open(stable, 'w') as f:
        for (kind, name), value in sorted(ids.items()):
            f.write('com.aliyun.pds:%s/%s = 0x%08x\n' % (kind, name, value))

    generated = os.path.join(target, 'generated-sources', 'r')
    r_packages = sorted(set(lib_packages)) + packages_needing_r(hand_packages)
    symbols = os.path.join(aapt_dir, 'R.txt')
    cmd = ['aapt2', 'link', '-o', os.path.join(target, 'resources.ap_'), '-I', FRAMEWORK,
           '--manifest', os.path.join(src, 'AndroidManifest.xml'), '--auto-add-overlay', '--warn-manifest-validation',
           '--stable-ids', stable, '--java', generated, '--output-text-symbols', symbols,
           '--custom-package', r_packages[0], '--extra-packages', ':'.join(r_packages[1:])]
    if os.path.isdir(os.path.join(src, 'assets')):
        cmd += ['-A', os.path.join(src, 'assets')]
    for flat in lib_res + [app_flat]:
        cmd += ['-R', flat]
    run(*cmd)

    linked = {}
    for line in open(symbols):
        parts = line.split()
        if parts[0] == 'int' and parts[1] != 'styleable':
            linked[(parts[1], parts[2])] = int(parts[3], 0)
    wrong = ['%s/%s: R.java 0x%08x, linked 0x%08x' % (k + (v, linked[k])) for k, v in ids.items()
             if k in linked and linked[k] != v]
    if wrong:
        sys.exit('hand-written resource ids disagree with the linked table:\n' + '\n'.join(wrong))

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % os.path.join(src, 'AndroidManifest.xml'))
        f.write('android_custom_package=com.aliyun.pds\n')


main()
