#!/bin/sh
# Maven puts no AAR on a class path: this fetches the androidx libraries below (their whole closure,
# without transitive resolution), unpacks their classes into target/classes, and compiles the app's and
# the libraries' resources with aapt into target/aapt/resources.ap_ and the libraries' R classes.
set -e
cd "$(dirname "$0")"
T=target
if [ ! -f $T/libs/done ]; then
    mkdir -p $T/aar $T/classes
    items=$(grep : <<'EOF' | while IFS=: read -r g a v t; do echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type></artifactItem>"; done
androidx.activity:activity:1.9.3:aar
androidx.activity:activity-compose:1.9.3:aar
androidx.activity:activity-ktx:1.9.3:aar
androidx.annotation:annotation-jvm:1.8.1:jar
androidx.annotation:annotation-experimental:1.4.1:aar
androidx.arch.core:core-common:2.2.0:jar
androidx.arch.core:core-runtime:2.2.0:aar
androidx.autofill:autofill:1.0.0:aar
androidx.collection:collection-jvm:1.4.4:jar
androidx.collection:collection-ktx:1.4.4:jar
androidx.compose.animation:animation-android:1.7.6:aar
androidx.compose.animation:animation-core-android:1.7.6:aar
androidx.compose.foundation:foundation-android:1.7.6:aar
androidx.compose.foundation:foundation-layout-android:1.7.6:aar
androidx.compose.material:material-icons-core-android:1.7.6:aar
androidx.compose.material:material-ripple-android:1.7.6:aar
androidx.compose.material3:material3-android:1.3.1:aar
androidx.compose.runtime:runtime-android:1.7.6:aar
androidx.compose.runtime:runtime-saveable-android:1.7.6:aar
androidx.compose.ui:ui-android:1.7.6:aar
androidx.compose.ui:ui-geometry-android:1.7.6:aar
androidx.compose.ui:ui-graphics-android:1.7.6:aar
androidx.compose.ui:ui-test-android:1.7.6:aar
androidx.compose.ui:ui-test-junit4-android:1.7.6:aar
androidx.compose.ui:ui-text-android:1.7.6:aar
androidx.compose.ui:ui-unit-android:1.7.6:aar
androidx.compose.ui:ui-util-android:1.7.6:aar
androidx.concurrent:concurrent-futures:1.1.0:jar
androidx.core:core:1.13.1:aar
androidx.core:core-ktx:1.13.1:aar
androidx.customview:customview-poolingcontainer:1.0.0:aar
androidx.emoji2:emoji2:1.3.0:aar
androidx.graphics:graphics-path:1.0.1:aar
androidx.interpolator:interpolator:1.0.0:aar
androidx.lifecycle:lifecycle-common-jvm:2.8.7:jar
androidx.lifecycle:lifecycle-common-java8:2.8.7:jar
androidx.lifecycle:lifecycle-livedata-core:2.8.7:aar
androidx.lifecycle:lifecycle-process:2.8.7:aar
androidx.lifecycle:lifecycle-runtime-android:2.8.7:aar
androidx.lifecycle:lifecycle-runtime-compose-android:2.8.7:aar
androidx.lifecycle:lifecycle-runtime-ktx-android:2.8.7:aar
androidx.lifecycle:lifecycle-viewmodel-android:2.8.7:aar
androidx.lifecycle:lifecycle-viewmodel-ktx:2.8.7:aar
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.8.7:aar
androidx.profileinstaller:profileinstaller:1.3.1:aar
androidx.savedstate:savedstate:1.2.1:aar
androidx.savedstate:savedstate-ktx:1.2.1:aar
androidx.startup:startup-runtime:1.1.1:aar
androidx.test:annotation:1.0.1:aar
androidx.test:core:1.5.0:aar
androidx.test:monitor:1.8.0:aar
androidx.test:runner:1.5.0:aar
androidx.test.espresso:espresso-core:3.5.0:aar
androidx.test.espresso:espresso-idling-resource:3.7.0:aar
androidx.test.ext:junit:1.1.5:aar
androidx.test.services:storage:1.4.2:aar
androidx.tracing:tracing:1.1.0:aar
androidx.versionedparcelable:versionedparcelable:1.1.1:aar
EOF
)
    cat > $T/libraries-pom.xml <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libraries</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>
<outputDirectory>$PWD/$T/libs</outputDirectory><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>
EOF
    mvn -B -q -f $T/libraries-pom.xml dependency:copy
    for f in $T/libs/*; do
        case $f in
        *.aar)
            d=$T/aar/$(basename $f .aar)
            unzip -qo $f -d $d
            [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $T/classes
            # aapt v1 reads no <id name=...> in values, and framework-res.apk (API 29) has no lStar.
            [ ! -d $d/res ] || find $d/res -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/lStar/d' {} + ;;
        *) unzip -qo $f -d $T/classes ;;
        esac
    done
    touch $T/libs/done
fi
res="" packages=""
for d in $T/aar/*; do
    if [ -s $d/R.txt ]; then
        [ ! -d $d/res ] || res="$res -S $d/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
    fi
done
mkdir -p $T/aapt/gen
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/aapt/resources.ap_ -m -J $T/aapt/gen \
    --extra-packages "${packages#:}"
# The app's own R is the committed one.
rm $T/aapt/gen/com/raltevik/pilot/R.java
javac -nowarn -d $T/classes $(find $T/aapt/gen -name R.java) src/main/java/com/raltevik/pilot/R.java
