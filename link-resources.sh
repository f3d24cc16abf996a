#!/bin/bash
# Run by the build (pom.xml, generate-sources) from the project root. Maven puts no AAR on a class
# path: each AAR that the build gathered in target/aars is unpacked and its classes.jar goes into
# target/classes; Debian's aapt links src/main/res with every AAR's res/ into target/app.apk and
# writes the R classes; Robolectric finds the apk through com/android/tools/test_config.properties.
set -e
t=target; S=; P=
mkdir -p $t/classes/com/android/tools $t/generated-sources/r
for f in $t/aars/*.aar; do
  a=${f%.aar}; rm -rf $a; unzip -qo $f -d $a
  if [ -f $a/classes.jar ]; then unzip -qo $a/classes.jar -d $t/classes; fi
  if [ -d $a/res ]; then S="$S -S $a/res"; fi
  if [ -s $a/R.txt ]; then P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/app.apk --extra-packages ${P#:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  $PWD/$t/app.apk $PWD/src/main/AndroidManifest.xml ru.veltavan.ukazaniya \
  > $t/classes/com/android/tools/test_config.properties
