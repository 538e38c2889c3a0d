#!/bin/bash
# Starts the Object Manager in Equinox: builds the plug-in when needed, assembles the runtime under
# target/runtime, and runs the application pl.peldelia.om.application.
#   ./start.sh [WORKSPACE]          on $DISPLAY, until the window is closed (workspace default: target/workspace)
#   SHOT=out.png ./start.sh [WS]    under a private Xvfb: waits for the window, saves a screenshot, stops the program
# Extra JVM options (a CLU or cloud address, say): OM_JAVA_OPTS="-Dom.cloud.url=..." ./start.sh
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
T=$HERE/target; RT=$T/runtime; PL=$RT/plugins
WS=$(realpath -m "${1:-$T/workspace}")
APP=pl.peldelia.om.application
BND_VERSION=7.0.0
BND=$T/bnd/biz.aQute.bnd-$BND_VERSION.jar
JAR=$T/pl.peldelia.om-1.0.0.jar

# 1. build when a source, resource or build file is newer than the plug-in jar
if [ ! -f "$JAR" ] || [ -n "$(find "$HERE/src/main" "$HERE/stubs/gef-compat" "$HERE/icons" "$HERE/pom.xml" "$HERE/plugin.xml" \
      "$HERE/META-INF" -newer "$JAR" -print -quit 2>/dev/null)" ]; then
  (cd "$HERE" && mvn -B -q package -Dmaven.test.skip=true)
fi
[ -f "$BND" ] || (cd "$HERE" && mvn -B -q dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:$BND_VERSION -DoutputDirectory="$T/bnd" >/dev/null)

# 2. plugins/: the bundles as they are; jars without OSGi headers wrapped with bnd
rm -rf "$RT"; mkdir -p "$PL" "$RT/configuration" "$RT/home" "$RT/tmp" "$T/wrap" "$WS"
export HOME=$RT/home XDG_CACHE_HOME=$RT/home/.cache
wrap() { # wrap JAR SYMBOLIC-NAME VERSION
  printf 'Bundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: *;version=%s\nImport-Package: *;resolution:=optional\n' \
    "$2" "$3" "$3" > "$T/wrap/$2.bnd"
  java -jar "$BND" wrap -p "$T/wrap/$2.bnd" -o "$PL/$2-$3.jar" "$1" >/dev/null
}
for j in "$T"/platform/*.jar; do
  case $(basename "$j") in
    batik-css-*) wrap "$j" org.apache.batik.css 1.17.0 ;;
    batik-util-*) wrap "$j" org.apache.batik.util 1.17.0 ;;
    batik-i18n-*) wrap "$j" org.apache.batik.i18n 1.17.0 ;;
    batik-constants-*) wrap "$j" org.apache.batik.constants 1.17.0 ;;
    batik-shared-resources-*) ;;
    xmlgraphics-commons-*) wrap "$j" org.apache.xmlgraphics 2.9.0 ;;
    xml-apis-ext-*) wrap "$j" org.w3c.css.sac 1.3.4 ;;
    commons-jxpath-*) wrap "$j" org.apache.commons.jxpath 1.3.0 ;;
    *) cp "$j" "$PL/" ;;
  esac
done
cp "$JAR" "$T/pl.peldelia.om-1.0.0-gef-compat32.jar" "$PL/"

# 3. configuration/config.ini
mf() { unzip -p "$1" META-INF/MANIFEST.MF | tr -d '\r' | awk '/^ /{sub(/^ /,"");l=l $0;next}{if(l!="")print l;l=$0}END{print l}'; }
FW=$(ls "$PL"/org.eclipse.osgi-[0-9]*.jar); LAUNCHER=$(ls "$PL"/org.eclipse.equinox.launcher-[0-9]*.jar)
bundles=()
for j in "$PL"/*.jar; do
  [ "$j" = "$FW" ] || [ "$j" = "$LAUNCHER" ] && continue
  m=$(mf "$j"); bsn=$(echo "$m" | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
  [ -n "$bsn" ] || continue
  case $bsn in
    org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) s='@2:start' ;;
    org.eclipse.core.runtime) s='@start' ;;
    *) s='' ;;
  esac
  echo "$m" | grep -q '^Fragment-Host:' && s=''
  bundles+=("reference:file:$j$s")
done
cat > "$RT/configuration/config.ini" <<EOF
osgi.bundles=$(IFS=,; echo "${bundles[*]}")
osgi.bundles.defaultStartLevel=4
eclipse.application=$APP
osgi.instance.area=file:$WS/
org.osgi.framework.bootdelegation=com.sun.org.apache.xerces.internal.*
# messages.properties holds the texts the code reads, not every field of pl.peldelia.Messages
osgi.nls.warnings=ignore
EOF

# 4. a new workspace gets the interface library and the folder of installed applications
[ -d "$WS/interfaces" ] || { [ -d "$HERE/interfaces" ] && cp -r "$HERE/interfaces" "$WS/"; }
mkdir -p "$WS/applications"

# 5. start
JAVA_OPTS=(--add-exports=java.xml/com.sun.org.apache.xerces.internal.dom=ALL-UNNAMED --add-opens=java.base/java.util=ALL-UNNAMED
  -Djava.io.tmpdir="$RT/tmp" -Duser.home="$RT/home")
read -r -a EXTRA <<< "${OM_JAVA_OPTS:-}"
run() { java "${JAVA_OPTS[@]}" ${EXTRA[@]+"${EXTRA[@]}"} -Dosgi.framework="file:$FW" -jar "$LAUNCHER" -install "$RT" \
          -configuration "$RT/configuration" -data "$WS" -consoleLog -clean -nosplash; }
if [ -z "${SHOT:-}" ]; then run; exit; fi

OUT=$(realpath -m "$SHOT"); LOG=$T/app.log; D=:${XVFB_DISPLAY:-77}
Xvfb "$D" -screen 0 1280x860x24 -nolisten tcp >"$T/xvfb.log" 2>&1 & XPID=$!
export DISPLAY=$D NO_AT_BRIDGE=1 GDK_BACKEND=x11
sleep 1
run >"$LOG" 2>&1 & APID=$!
trap 'rc=$?; set +e; kill $APID $XPID 2>/dev/null; wait $APID $XPID 2>/dev/null; exit $rc' EXIT
for _ in $(seq 1 120); do
  xwininfo -root -tree 2>/dev/null | grep -q '"Object Manager' && break
  kill -0 $APID 2>/dev/null || break
  sleep 0.5
done
if xwininfo -root -tree 2>/dev/null | grep -q '"Object Manager'; then
  sleep "${SHOT_DELAY:-4}"; import -window root "$OUT"; echo "screenshot: $OUT (log: $LOG)"
else
  echo "the window did not come up, see $LOG" >&2; exit 1
fi
