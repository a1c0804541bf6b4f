#!/usr/bin/env bash
# Build step (run by the pom in generate-resources): puts the support-library AARs' classes on the
# class path, links src/main/res with the ids of the committed R.java, and tells Robolectric where
# the resources and the manifest are.
set -e
t=target
mkdir -p $t/classes $t/aarjars $t/test-classes/com/android/tools
for a in $t/aar/*.aar; do
  n=$(basename $a .aar)
  unzip -qo $a classes.jar -d $t/aarjars/$n
  unzip -qo $t/aarjars/$n/classes.jar -d $t/classes -x 'META-INF/*'
done
awk '/static final class/ {c = $5} /static final int [A-Za-z_0-9]+ = 0x/ {print "com.bm.student:" c "/" $5 " = " substr($7, 1, 10)}' \
  src/main/java/com/bm/student/R.java > $t/ids.txt
rm -f $t/res.zip
aapt2 compile --dir src/main/res -o $t/res.zip
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids $t/ids.txt $t/res.zip
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.bm.student\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
