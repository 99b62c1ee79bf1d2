#!/usr/bin/env bash
# Stand-in for the vendor's card library: builds stubs/cardlib/mbscsp20.c with gcc into
# <target>/cardlib/mbscsp20.dll (an ELF shared object) and writes the manifest section with its
# SHA1-Digest, which ReaderFactory checks before loading it, to <target>/cardlib/MANIFEST.MF.
# Usage: build.sh <java home> <target folder>
set -euo pipefail
java_home=$1
target=$2
mkdir -p "$target/cardlib"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/cardlib/mbscsp20.dll" "$(dirname "$0")/mbscsp20.c"
digest=$(sha1sum "$target/cardlib/mbscsp20.dll" | cut -c1-40 | sed 's/../\\x&/g')
printf 'Manifest-Version: 1.0\n\nName: mbscsp20.dll\nSHA1-Digest: %s\n\n' "$(printf "$digest" | base64)" \
    > "$target/cardlib/MANIFEST.MF"
