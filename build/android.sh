#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin at generate-sources):
# unpacks the AARs' classes onto Maven's class paths, compiles the resources with aapt v1
# into target/resources.ap_, writes the libraries' R classes from aapt's symbols, and
# points Robolectric at the result (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/aapt $T/lib-r

# 1. AAR contents: classes.jar and libs/*.jar, res/, R.txt and the manifest of each.
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  dest=$T/test-classes
  [ -f "$T/aars/main/$name.aar" ] && dest=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects the <id name="x"/> shorthand and the API 31 attribute android:lStar.
    { grep -rlE '<id name=|android:lStar' "$dir/res" || true; } | while read -r f; do
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"/d; /android:lStar/d' "$f"
    done
  fi
  touch "$dir/.done"
done

# 2. Resource table: the app's res and every library's, ids pinned by res/values/public.xml.
res_args=(-S src/main/res)
for dir in $T/aar/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -I $FRAMEWORK -J $T/aapt --output-text-symbols $T/aapt -F $T/resources.ap_

# 3. R classes of the libraries, with the ids that aapt gave their resources.
python3 - "$T" <<'EOF'
import os, re, sys
t = sys.argv[1]
ids = {}
for line in open(os.path.join(t, "aapt", "R.txt")):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    ids[(typ, name)] = (kind, value)
for name in sorted(os.listdir(os.path.join(t, "aar"))):
    d = os.path.join(t, "aar", name)
    rtxt, manifest = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
    if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0:
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    types = {}
    for line in open(rtxt):
        kind, typ, field, value = line.rstrip("\n").split(" ", 3)
        value = ids.get((typ, field), (kind, value))[1]
        if kind == "int[]":
            value = "new int[]" + value
        types.setdefault(typ, []).append(f"    public static {kind} {field} = {value};")
    out = os.path.join(t, "lib-r", *package.split("."))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write(f"package {package};\npublic final class R {{\n")
        for typ, fields in types.items():
            f.write(f"  public static final class {typ} {{\n" + "\n".join(fields) + "\n  }\n")
        f.write("}\n")
EOF
find $T/lib-r -name R.java > $T/lib-r/sources.txt
javac -nowarn -d $T/classes @$T/lib-r/sources.txt

# 4. Robolectric reads the app's manifest and resource table from here.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fennoro.app
EOF
