#!/bin/bash
# Called by maven-antrun-plugin (generate-sources) with: <basedir> <build dir> <aar files...>
# Unpacks every AAR, puts its classes.jar (and libs/*.jar) into target/classes, links the app's res
# with every library's res through Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; out=$2; shift 2
aars=$out/aar; gen=$out/generated-sources/r; cfg=$out/test-classes/com/android/tools
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$out/classes" "$cfg"
res=(-S "$base/src/main/res"); pkgs=()
for f in $(printf '%s\n' "$@" | sort); do   # sorted: the first -S wins a clash
  d=$aars/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt2-only syntax that aapt 1 rejects: <id name=".."/> and a format on an android: attr
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # aapt 1 wants an id declared before use: forward references in layouts become @+id
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" -F "$out/resources.ap_"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=app.brinobex.contenu
PROPS
