#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes the R classes
# with Debian's aapt (aapt1) from the manifest, src/main/res and every AAR's res.
set -euo pipefail
target=$1
framework=$2
base=$(dirname "$target")
res_args=()
packages=()
for kind in main test; do
  dest="$target/classes"
  [ "$kind" = test ] && dest="$target/test-classes"
  mkdir -p "$dest"
  for aar in "$target"/aar/"$kind"/*/*.aar; do
    [ -e "$aar" ] || continue
    if [ "$kind" = test ] && [ -e "$target/aar/main/$(basename "$(dirname "$aar")")" ]; then continue; fi
    dir="$target/aar-x/$kind/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      # aapt1 rejects the short <id name="x"/> form.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/versions/*'
    done
    if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
    fi
    if [ "$kind" = main ]; then
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
if ! out=$(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" 2>&1); then
  echo "aapt failed:" >&2
  echo "$out" >&2
  exit 1
fi
