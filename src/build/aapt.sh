#!/usr/bin/env bash
# Compiles the app's res and every unpacked AAR's res with Debian's aapt v1: writes R.java for the app,
# for each library package that has symbols and for the app-side packages in $4 (colon-separated),
# and the resource package target/resources.ap_ that Robolectric reads.
set -euo pipefail
TARGET=$1; APP_RES=$2; MANIFEST=$3; APP_PACKAGES=$4
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
dirs=("$APP_RES"); packages=()
for aar in $(ls -d "$TARGET"/aars/*/ | sort); do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then dirs+=("${aar}res"); fi
  if [ -s "$aar/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -):$APP_PACKAGES
java "$(dirname "$0")/DedupeAttrs.java" "${dirs[@]}"
args=(package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST")
for d in "${dirs[@]}"; do args+=(-S "$d"); done
args+=(-I "$FRAMEWORK" -J "$TARGET/generated-sources/r" --extra-packages "$extra" -F "$TARGET/resources.ap_")
rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r"
echo "aapt ${args[*]}" > "$TARGET/aapt-command.txt"
aapt "${args[@]}"
