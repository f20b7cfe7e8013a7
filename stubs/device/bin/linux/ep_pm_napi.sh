#!/bin/sh
# Stand-in for the installed ep_pm_napi launch script, with SSLv3 disabled: runs the bundled JRE's
# java with the JSSE flag below and this script's own arguments.
exec "$(dirname "$0")/../../../jre/bin/java" -Dcom.ibm.jsse2.disableSSLv3=true "$@"
