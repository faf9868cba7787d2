#!/usr/bin/env bash
# Makes what a run needs to reach the backend stand-in (stubs/io/pelradex/backend/BackendStandIn):
#   OUT/backend.p12     key store of the server (self-signed certificate, the environment hosts as SAN)
#   OUT/truststore.p12  trust store for the client holding that certificate
#   OUT/hosts           hosts file mapping every PelradexEnvironment host to 127.0.0.1
# Usage: backend-setup.sh OUT_FOLDER [EXTRA_HOST...]
#   (extra hosts: e.g. the production host with the config's subDomain in front of it)
# The run then takes: -Djdk.net.hosts.file=OUT/hosts -Djavax.net.ssl.trustStore=OUT/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=changeit
set -eu
OUT=$1; shift
HERE=$(cd "$(dirname "$0")" && pwd)
ENV_FILE=$HERE/../src/main/java/io/pelradex/sdk/PelradexEnvironment.java
PASS=changeit

# Host names as PelradexEnvironment gives them: the part of each URL before the first '/'.
HOSTS=$(sed -n 's/^ *[A-Z_]*("[^"]*", *"\([^/"]*\)\/.*/\1/p' "$ENV_FILE" | tr "\n" " ")
HOSTS="$HOSTS $*"
[ -n "${HOSTS// }" ] || { echo "no hosts found in $ENV_FILE" >&2; exit 1; }

mkdir -p "$OUT"
rm -f "$OUT/backend.p12" "$OUT/truststore.p12" "$OUT/backend.crt"

SAN=""
for h in $HOSTS; do SAN="${SAN:+$SAN,}dns:$h"; done
FIRST=$(echo $HOSTS | cut -d' ' -f1)

keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=$FIRST" -ext "SAN=$SAN" \
    -keystore "$OUT/backend.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS -noprompt
keytool -exportcert -alias backend -keystore "$OUT/backend.p12" -storetype PKCS12 -storepass $PASS \
    -rfc -file "$OUT/backend.crt"
keytool -importcert -alias backend -file "$OUT/backend.crt" \
    -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass $PASS -noprompt

{
    echo "127.0.0.1 localhost"
    for h in $HOSTS; do echo "127.0.0.1 $h"; done
} > "$OUT/hosts"

echo "backend-setup: hosts $HOSTS; files in $OUT"
