#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): what the Android Gradle plugin would do.

Unpacks every AAR of the class path (classes into target/classes, test-only ones into target/test-classes),
merges the assets (the app's, the AARs', MathJax 2.x from the npm registry), runs Debian's aapt on
src/main/res plus the AARs' res to make R.java and target/resources.ap_, and writes Robolectric's
test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, tarfile, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MATHJAX = 'mathjax@2.7.9'


def read_paths(name):
    p = os.path.join(T, name)
    if not os.path.exists(p):
        return []
    return [x for x in open(p).read().strip().split(os.pathsep) if x]


def unpack(aar, dest_classes):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(T, 'aars', name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_res(os.path.join(out, 'res'))
    jars = [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith('.class') and not n.startswith('META-INF'):
                        z.extract(n, dest_classes)
    return out


def fix_res(res):
    """aapt v1 can't read a few constructs of newer AARs: rewrite them on the unpacked copy."""
    for f in glob.glob(os.path.join(res, '**', '*.xml'), recursive=True):
        s = open(f, encoding='utf-8').read()
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
        t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', t)
        if os.sep + 'layout' in f:
            t = re.sub(r'"@id/', '"@+id/', t)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)


def package_of(aar_dir):
    m = open(os.path.join(aar_dir, 'AndroidManifest.xml'), encoding='utf-8').read()
    return re.search(r'package="([^"]+)"', m).group(1)


def mathjax(assets):
    dest = os.path.join(assets, 'MathJax')
    cache = os.path.join(T, 'mathjax')
    if not os.path.isdir(cache):
        os.makedirs(cache + '.tmp', exist_ok=True)
        subprocess.run(['npm', 'pack', MATHJAX, '--silent'], cwd=cache + '.tmp', check=True,
                       stdout=subprocess.DEVNULL)
        tgz = glob.glob(os.path.join(cache + '.tmp', '*.tgz'))[0]
        with tarfile.open(tgz) as tf:
            tf.extractall(cache + '.tmp')
        # The exam page uses the TeX input, the HTML-CSS output and its TeX web fonts: only those parts are kept.
        pkg = os.path.join(cache + '.tmp', 'package')
        keep = ['MathJax.js', 'extensions/tex2jax.js', 'extensions/MathEvents.js', 'extensions/MathMenu.js',
                'extensions/MathZoom.js', 'extensions/TeX', 'extensions/HTML-CSS', 'jax/input/TeX', 'jax/element',
                'jax/output/HTML-CSS/config.js', 'jax/output/HTML-CSS/jax.js', 'jax/output/HTML-CSS/autoload',
                'jax/output/HTML-CSS/fonts/TeX', 'fonts/HTML-CSS/TeX/woff', 'fonts/HTML-CSS/TeX/otf']
        for k in keep:
            src, dst = os.path.join(pkg, k), os.path.join(cache + '.keep', k)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            (shutil.copytree if os.path.isdir(src) else shutil.copy)(src, dst)
        os.rename(cache + '.keep', cache)
        shutil.rmtree(cache + '.tmp')
    shutil.copytree(cache, dest)


def main():
    classes = os.path.join(T, 'classes')
    test_classes = os.path.join(T, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    runtime = read_paths('aar-runtime.txt')
    test_only = [a for a in read_paths('aar-test.txt') if a not in runtime]
    dirs = [unpack(a, classes) for a in runtime]
    for a in test_only:
        unpack(a, test_classes)

    assets = os.path.join(T, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    src_assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(src_assets):
        shutil.copytree(src_assets, assets)
    os.makedirs(assets, exist_ok=True)
    for d in dirs:
        if os.path.isdir(os.path.join(d, 'assets')):
            shutil.copytree(os.path.join(d, 'assets'), assets, dirs_exist_ok=True)
    mathjax(assets)

    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    extra = []
    for d in dirs:
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
            cmd += ['-S', os.path.join(d, 'res')]
        rtxt = os.path.join(d, 'R.txt')
        pkg = package_of(d)
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0 and pkg != 'androidx.cardview' and pkg not in extra:
            extra.append(pkg)
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd += ['--extra-packages', ':'.join(extra), '-A', assets, '-J', gen,
            '-F', os.path.join(T, 'resources.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)

    cfg = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(T, 'resources.ap_'))
        f.write('android_custom_package=com.norvivia.app.brassheritage\n')


if __name__ == '__main__':
    main()
