#!/usr/bin/env bash
# Called by the Maven build (generate-sources): puts the classes of the unpacked AARs into
# target/classes, then generates R (the app's and the libraries' own) and the compiled
# resource package that Robolectric loads, with Debian's aapt.
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/.."
res=(-S src/main/res)
packages=()
mkdir -p "$target/classes"
for aar in "$target"/aar/*.aar; do
  lib=${aar%.aar}
  if [ ! -d "$lib" ]; then
    mkdir -p "$lib" && (cd "$lib" && jar xf "$aar")
    # aapt 1 reads neither <id name=".."/> nor a format on a framework attr
    [ ! -d "$lib/res" ] || find "$lib/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
  fi
  stamp="$target/classes/.${lib##*/}"
  case "$lib" in
    */monitor-*) ;;  # test class path only
    *) if [ -f "$lib/classes.jar" ] && [ ! -f "$stamp" ]; then
         (cd "$target/classes" && jar xf "$lib/classes.jar" && rm -rf META-INF) && touch "$stamp"
       fi ;;
  esac
  if [ -d "$lib/res" ]; then
    res+=(-S "$lib/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
