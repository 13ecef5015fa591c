#!/bin/bash
# Fetches the artifacts of build/<scope>.deps one by one (their POMs don't resolve under Maven),
# unpacks their classes (and an AAR's res for aapt), then makes R, BuildConfig and the resource
# table with Debian's aapt. Argument: the flavor.
set -e
t=target; fw=/usr/share/android-framework-res/framework-res.apk
gen=$t/generated-sources/r; mkdir -p $t/aar-x $t/classes $t/test-classes $t/merged $gen/org/garranix/garranix
res=(); pkgs=ru.evtatia.sdk.auth; apps=
x='<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes; deps=$t/deps/$scope; mkdir -p $deps
  if [ ! -f $deps/done ]; then
    { echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>$scope</artifactId><version>1</version><dependencies>"
      while IFS=: read g a v type; do echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${type:-jar}</type>$x</dependency>"; done < build/$scope.deps
      echo '</dependencies></project>'; } > $deps/pom.xml
    mvn -q -B -f $deps/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=. && touch $deps/done
  fi
  for j in $deps/*.jar; do unzip -qo "$j" -d $out -x module-info.class 'META-INF/versions/*' 2> /dev/null; done
  for a in $deps/*.aar; do
    d=$t/aar-x/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -qo "$a" -d "$d"
      [ -d "$d/res" ] && grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item name="\1" type="id"\/>/g'
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ $scope = test ] && apps+=$(perl -0ne 'print "$&\n" while /<activity\b[^>]*?(\/>|>.*?<\/activity>)/gs' "$d/AndroidManifest.xml")
  done
done
# framework-res.apk is API 29; androidx.core names android:lStar (API 31).
x=$t/lstar; mkdir -p $x/res/values
echo '<manifest package="android"/>' > $x/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $x/res/values/attrs.xml
aapt package -f -x -M $x/AndroidManifest.xml -S $x/res -I $fw -F $x/lstar.apk
# The manifest given to Robolectric also declares the test libraries' activities.
APPS="$apps" perl -0pe 's{</application>}{$ENV{APPS}</application>}' src/main/AndroidManifest.xml > $t/merged/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-crunch -M $t/merged/AndroidManifest.xml -I $fw -I $x/lstar.apk \
  -S src/main/res "${res[@]}" --extra-packages $pkgs -J $gen -F $t/resources.ap_
find $gen -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*\*.*?\*/}{}gs'
echo "package org.garranix.garranix; public final class BuildConfig { public static final String FLAVOR = \"$1\"; }" \
  > $gen/org/garranix/garranix/BuildConfig.java
