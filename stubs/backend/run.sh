#!/bin/bash
# Starts the backend stand-in (Backend.java) on 127.0.0.1:80 and :443 with a fresh self-signed key,
# runs "$@", stops the stand-in and exits with the command's status.
root=$(cd "$(dirname "$0")/../.." && pwd)
dir=$root/target/backend
mkdir -p "$dir"
exec 9>"$dir/.lock"
if ! flock -n 9 || curl -s -o /dev/null http://127.0.0.1/; then
	echo "run.sh: a backend is already running on 127.0.0.1:80; stop it first" >&2
	exit 1
fi
rm -f "$dir/server.p12" "$dir/server.cer" "$dir/truststore.p12"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 30 -dname CN=api.example \
	-ext SAN=dns:api.example,dns:fares.example -storetype PKCS12 -keystore "$dir/server.p12" \
	-storepass changeit -keypass changeit 2>/dev/null || exit 1
keytool -exportcert -rfc -alias backend -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer" 2>/dev/null || exit 1
keytool -importcert -noprompt -alias backend -file "$dir/server.cer" -storetype PKCS12 \
	-keystore "$dir/truststore.p12" -storepass changeit 2>/dev/null || exit 1
java "$root/stubs/backend/Backend.java" "$dir" &
server=$!
trap 'kill $server $cmd 2>/dev/null' INT TERM HUP
until curl -s -o /dev/null http://127.0.0.1/; do
	kill -0 $server 2>/dev/null || { echo "run.sh: the backend stand-in did not start" >&2; exit 1; }
	sleep 0.5
done
"$@" &
cmd=$!
wait $cmd
rc=$?
kill $server 2>/dev/null
wait $server 2>/dev/null
exit $rc
