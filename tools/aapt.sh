#!/bin/sh
# aapt.sh MODULE_DIR AAR_DIR OUT_DIR [APP_EXTRA_PACKAGES [R2_PACKAGES]]
# Compiles MODULE_DIR/src/main/res over the res/ of every exploded AAR in AAR_DIR/<name>/ (the app's
# res comes first and wins), writes R.java for the manifest's package, for APP_EXTRA_PACKAGES (a:b:c)
# and for the package of every AAR that has resources into OUT_DIR/generated-sources/r, and the
# resource APK to OUT_DIR/resources.ap_ (Robolectric's android_resource_apk). Each package of R2_PACKAGES
# (a:b:c) also gets R2, a copy of its R under that name (read only by ButterKnife annotations).
set -eu
base=$1; aar=$2; out=$3; pk=${4:-}; r2=${5:-}
S="-S $base/src/main/res"
for d in "$aar"/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    S="$S -S ${d}res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
    pk="${pk:+$pk:}$p"
  fi
done
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
set -- package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
[ -d "$base/src/main/assets" ] && set -- "$@" -A "$base/src/main/assets"
[ -n "$pk" ] && set -- "$@" --extra-packages "$pk"
# shellcheck disable=SC2086
aapt "$@" $S
for p in $(echo "$r2" | tr ':' ' '); do
  d="$out/generated-sources/r/$(echo "$p" | tr . /)"
  sed 's/public final class R {/public final class R2 {/' "$d/R.java" > "$d/R2.java"
done
