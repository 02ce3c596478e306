#!/bin/sh
# Run by Maven: fetches the Android libraries alone (their POMs name AARs as jars), puts their classes
# into target/classes, and links the app's resources with theirs by Debian's aapt: res.apk and R.
set -e
lib=target/aar-res gen=target/generated-sources/r
rm -rf $lib $gen && mkdir -p $lib $gen target/classes
res="-S src/main/res"
for a in androidx.annotation:annotation-jvm:1.8.1:jar androidx.appcompat:appcompat:1.4.2:aar \
    androidx.appcompat:appcompat-resources:1.4.2:aar androidx.cardview:cardview:1.0.0:aar \
    androidx.collection:collection:1.1.0:jar androidx.constraintlayout:constraintlayout:2.0.1:aar \
    androidx.coordinatorlayout:coordinatorlayout:1.1.0:aar androidx.core:core:1.6.0:aar \
    androidx.core:core-ktx:1.6.0:aar androidx.databinding:viewbinding:8.5.2:aar \
    androidx.emoji2:emoji2:1.0.0:aar androidx.emoji2:emoji2-views-helper:1.0.0:aar \
    androidx.test:monitor:1.8.0:aar androidx.vectordrawable:vectordrawable:1.1.0:aar \
    com.google.android.material:material:1.4.0:aar; do
  name=$(echo $a | cut -d: -f2,3 | tr : -)
  f=target/aar/$name.${a##*:}
  [ -f $f ] || mvn -B -q dependency:copy -Dartifact=$a -DoutputDirectory=target/aar
  case $f in
    *.jar) unzip -qo "$f" -d target/classes ;;
    *.aar)
      unzip -qo "$f" classes.jar AndroidManifest.xml 'res/*' -d $lib/$name 2>/dev/null || [ $? = 11 ]
      unzip -qo $lib/$name/classes.jar -d target/classes
      [ -d $lib/$name/res ] && res="$res -S $lib/$name/res" ;;
  esac
done
# Syntax that aapt v1 refuses in these libraries
find $lib -name '*.xml' -path '*/res/*' | xargs sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g'
aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen -F target/res.apk
# Each library reads <its package>.R: its classes extend the app's
app=$gen/com/renbero/tapper/R.java
sed -i 's/public static final class/public static class/' $app
types=$(sed -n 's/.*public static class \([a-z_]*\) {.*/\1/p' $app)
for manifest in $lib/*/AndroidManifest.xml; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest")
  mkdir -p $gen/$(echo "$pkg" | tr . /)
  { echo "package $pkg; public final class R {"
    for t in $types; do echo "public static class $t extends com.renbero.tapper.R.$t {}"; done
    echo "}"; } > $gen/$(echo "$pkg" | tr . /)/R.java
done
javac -nowarn -d target/classes $(find $gen -name R.java)
