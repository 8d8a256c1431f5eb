#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs that copy-dependencies put in
# target/aar (classes onto the class paths, res into the aapt run), makes R and the resource APK
# with Debian's aapt, writes Robolectric's test_config.properties, and prepares what points the
# web service host names at the stand-in server of stubs/ (hosts file and its certificate).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
cd "$target"
mkdir -p classes test-classes/com/android/tools generated-sources/r

res_args=() packages=""
for aar in aar/*.aar; do
  dir="${aar%.aar}"
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # Robolectric's own test-only AARs go on the test class path alone.
    case "$(basename "$dir")" in androidx.*) out=test-classes ;; *) out=classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null
    done
  fi
  [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]] && res_args+=(-S "$dir/res")
  # Every library whose classes read an R gets one, with the app's ids.
  if [[ -s $dir/R.txt ]]; then
    packages+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1):
  fi
done

rm -rf generated-sources/r/*
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$packages" \
  -J generated-sources/r -F resources.ap_
# The project keeps its own Manifest.java (the class aapt writes for declared permissions).
find generated-sources/r -name Manifest.java -delete

cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.caldelin.communication.lieuxgay
PROPS

# The web service host names resolve to this machine for runs and tests.
hosts="mobile.places-service.example mobile.webservice.example mobile.service.example api.service.example mobile.site.example mobile.api-host.example adserver.example"
for h in $hosts; do echo "127.0.0.1 $h"; done > hosts
if [[ ! -f stub-server.p12 ]]; then
  san=$(printf 'dns:%s,' $hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "san=${san%,}" -storetype PKCS12 -keystore stub-server.p12 -storepass changeit \
    -keypass changeit >/dev/null 2>&1
fi
