#!/usr/bin/env bash
# Starts the phone app or the watch app under Robolectric: ./start.sh phone|watch [seconds]
# (0 or none: until stopped with Ctrl-C). The two link over loopback (wear.link.port, 14232).
set -e
cd "$(dirname "$0")"
case "$1" in
    phone) main=co.galdafen.start.PhoneStart ;;
    watch) main=co.galdafen.start.WatchStart ;;
    *) echo "usage: $0 phone|watch [seconds]" >&2; exit 2 ;;
esac
# builds once; both starts then share the build, so rebuild with `mvn test-compile` after a change
if [ ! -f target/test-cp.txt ]; then
    mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test >&2
fi
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
    -Dstart.seconds="${2:-0}" -Dwear.node="$1" -Dhue.bridges=127.0.0.1 \
    -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" org.junit.runner.JUnitCore "$main"
