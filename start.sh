#!/bin/bash
# Starts the app under Robolectric (its host here) from the manifest's launcher, against a fresh server stand-in,
# and shows the screen reached (texts, and PNGs in target/screens). Optional: organization username password, to
# sign in and show Home, e.g.  bash start.sh demo alice alice123
cd "$(dirname "$0")"
args=(-B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false)
[[ $# == 3 ]] && args+=(-Dapp.signIn="$1,$2,$3")
mvn "${args[@]}" | grep -v '^\[Robolectric\]'
