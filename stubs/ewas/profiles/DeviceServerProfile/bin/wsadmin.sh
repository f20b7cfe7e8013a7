#!/bin/sh
# Stand-in for the application server's wsadmin tool of this profile: hands the call, with this
# profile's folder, to the shared stand-in ewas/bin/wsadmin.py.
exec python3 "$(dirname "$0")/../../../bin/wsadmin.py" "$(dirname "$0")/.." "$@"
