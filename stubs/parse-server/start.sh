#!/usr/bin/env bash
# Local stand-in for the hosted Parse service: parse-server from npm on PostgreSQL+PostGIS.
# Idempotent, any cwd: installs what is missing, starts PostgreSQL 15 and parse-server on http://127.0.0.1:1337/parse.
set -euo pipefail
dir="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
up() { node -e 'fetch("http://127.0.0.1:1337/parse/health", { signal: AbortSignal.timeout(2000) })
  .then(r => r.json()).then(j => process.exit(j.status === "ok" ? 0 : 1), () => process.exit(1))'; }
pg() { (cd / && runuser -u postgres -- psql -X -v ON_ERROR_STOP=1 -qtA "$@"); }
alive() { [ -f "$dir/server.pid" ] && grep -qs index.js "/proc/$(cat "$dir/server.pid")/cmdline"; }

if up; then echo "parse-server already running at http://localhost:1337/parse"; exit 0; fi

if ! dpkg -s postgresql-15 postgresql-15-postgis-3 >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends postgresql-15 postgresql-15-postgis-3
fi
pg_lsclusters -h | awk '$1 == 15 && $2 == "main"' | grep -q . || pg_createcluster 15 main
pg_lsclusters -h | awk '$1 == 15 && $2 == "main"' | grep -q online || pg_ctlcluster 15 main start

[ "$(pg -c "SELECT 1 FROM pg_roles WHERE rolname = 'tiktalk'")" = 1 ] ||
  pg -c "CREATE ROLE tiktalk LOGIN PASSWORD 'tiktalk'"
[ "$(pg -c "SELECT 1 FROM pg_database WHERE datname = 'tiktalk'")" = 1 ] ||
  pg -c "CREATE DATABASE tiktalk OWNER tiktalk"
pg -d tiktalk -c "SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis"

[ -d "$dir/node_modules" ] || (cd "$dir" && npm ci --no-audit --no-fund)

if ! alive; then  # a server still starting up is waited for, not started twice
  cd "$dir"
  nohup node "$dir/index.js" >>"$dir/server.log" 2>&1 </dev/null &
  echo $! >"$dir/server.pid"
fi
for _ in $(seq 60); do
  if up; then echo "parse-server up at http://localhost:1337/parse (pid $(cat "$dir/server.pid"))"; exit 0; fi
  alive || break
  sleep 1
done
echo "parse-server did not come up; $dir/server.log follows:" >&2
cat "$dir/server.log" >&2
exit 1
