#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aars, puts their classes into target/classes, links the app's and the libraries' resources with Debian's
# aapt into target/resources.ap_ and the R classes, and builds the photo-filter stand-in's native library.
set -euo pipefail
target=${1:-target}
cd "$(dirname "$0")/.."
unpacked="$target/aar-unpacked"
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/native"

res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  # The old support library beside AndroidX: classes only, its resources clash with AndroidX's in aapt1.
  case "$name" in com.android.support.*|android.arch.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 rejects <id name=".."/> in values and forward @id/ references in layouts.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    # constraintlayout re-declares the format of android: attributes in its styleables.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res_args+=(-S "$dir/res")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^ir\.privolor\.logomaker$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package ir.privolor.logomaker --extra-packages "$extra"

gcc -shared -fPIC -o "$target/native/libNativeImageProcessor.so" stubs/native/NativeImageProcessor.c
bash stubs/server/make-certs.sh "$target/standin"
