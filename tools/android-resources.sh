#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks each AAR that the dependency plugin copied, puts its
# classes where javac and surefire see them (Robolectric's own AARs on the test side), and has
# aapt make R and the resource file that Robolectric loads.
# Usage: android-resources.sh AARS_DIR CLASSES_DIR TEST_CLASSES_DIR R_DIR RESOURCES_AP
set -e
aars=$1 classes=$2 test_classes=$3 rdir=$4 apk=$5
res=()
for aar in $(find "$aars" -name '*.aar' | sort); do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  case $aar in
    */androidx/test/*) out=$test_classes ;;
    *) out=$classes ;;
  esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
mkdir -p "$rdir" "$test_classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$apk" \
  --extra-packages app.dialog:android.support.v7.appcompat:android.support.design:android.support.compat:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:com.bumptech.glide
echo "android_resource_apk=$apk" > "$test_classes/com/android/tools/test_config.properties"
