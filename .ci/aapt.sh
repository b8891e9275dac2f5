# Generates R.java for the app and every AAR package from their resources, unpacks the AARs' classes
# into target/classes, and links the compiled resources that Robolectric reads.
set -e
mkdir -p target/classes; cd target/aar
pkgs=(); res=()
for a in *.aar; do d=${a%.aar}; mkdir -p $d; unzip -oq $a -d $d; [ -f $d/classes.jar ] && (cd ../classes && unzip -oq ../aar/$d/classes.jar -x 'META-INF/*'); 
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res+=(-S target/aar/$d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi; done
cd ../..
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -F target/classes/resources.ap_
