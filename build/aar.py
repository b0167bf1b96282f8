#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources) from the project folder.

Unpacks the AARs that maven-dependency-plugin copied to target/aars (target/test-aars) into
target/classes (target/test-classes), runs aapt over the app's res and copies of the AARs' res,
writes the library R classes and Robolectric's test_config.properties.
"""
import glob, io, os, re, subprocess, zipfile

APP = 'com.evvaro.meteogram'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
GEN = 'target/generated-sources/r'


def unpack(aar_dir, classes_dir, res_dir=None):
    """Extracts classes.jar and libs/*.jar of each AAR, META-INF included; returns {res copy: (package, res files)}."""
    libs = {}
    for aar in sorted(glob.glob(aar_dir + '/*.aar')):
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for n in names:
                if n == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', n):
                    zipfile.ZipFile(io.BytesIO(z.read(n))).extractall(classes_dir)
            if res_dir:
                package = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
                files = {n[4:]: z.read(n) for n in names if n.startswith('res/') and not n.endswith('/')}
                libs[f'{res_dir}/{os.path.basename(aar)[:-4]}'] = (package, files)
    return libs


def fix(path, data, macros):
    """aapt v1 (API 29 framework) rejects parts of current AAR resources: rewrite them."""
    if not path.endswith('.xml'):
        return data
    text = data.decode('utf-8')
    folder = path.split('/')[0]
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    if folder.startswith('values'):
        text = re.sub(r'\s*<macro name="[^"]*">[^<]*</macro>', '', text)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        text = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
        text = re.sub(r'<font name="([^"]+)">([^<]*)</font>', r'<item name="\1" type="font">\2</item>', text)
        text = re.sub(r'(<declare-styleable name="ColorStateListItem">.*?)<attr name="android:lStar"\s*/>',
                      r'\1<attr name="android_lStar" format="float"/>', text, flags=re.S)
    else:
        text = text.replace('"@id/', '"@+id/')
    if re.search(r'-v3\d', folder):
        text = re.sub(r'@android:color/system_\w+', '@android:color/darker_gray', text)
        text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
    return text.encode('utf-8')


def write(path, data):
    """Writes only changed files, so that javac's stale-source check stays quiet on rebuilds."""
    if os.path.exists(path) and open(path, 'rb').read() == data:
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


libs = unpack('target/aars', 'target/classes', 'target/aar-res')
unpack('target/test-aars', 'target/test-classes')

macros = {}
for package, files in libs.values():
    for path, data in files.items():
        if path.startswith('values'):
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', data.decode('utf-8')))
for res, (package, files) in libs.items():
    for path, data in files.items():
        write(f'{res}/{path}', fix(path, data, macros))

command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
for res, (package, files) in libs.items():
    if files:
        command += ['-S', res]
os.makedirs('target/aapt-r', exist_ok=True)
command += ['-I', FRAMEWORK, '-J', 'target/aapt-r', '-F', 'target/resources.ap_']
subprocess.run(command, check=True)

# The app's R gets non-final nested classes; each library package gets an R whose nested classes extend them.
app_r = f'{APP.replace(".", "/")}/R.java'
with open(f'target/aapt-r/{app_r}') as f:
    text = f.read().replace('public static final class ', 'public static class ')
write(f'{GEN}/{app_r}', text.encode())
types = re.findall(r'public static class (\w+) ', text)
for package in sorted({package for package, files in libs.values()} - {APP}):
    body = ''.join(f'    public static class {t} extends {APP}.R.{t} {{}}\n' for t in types)
    write(f'{GEN}/{package.replace(".", "/")}/R.java',
          f'package {package};\n\npublic final class R {{\n{body}}}\n'.encode())

here = os.getcwd()
write('target/test-classes/com/android/tools/test_config.properties', (
    f'android_merged_manifest={here}/src/main/AndroidManifest.xml\n'
    f'android_resource_apk={here}/target/resources.ap_\n'
    f'android_custom_package={APP}\n').encode())
