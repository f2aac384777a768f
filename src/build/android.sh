#!/usr/bin/env bash
# Build step, run by pom.xml: Maven puts no AAR on a class path, so this unpacks the AARs it copied to
# target/aars, puts their classes into target/classes (test-only ones into target/test-classes) and
# links the app's resources with theirs through Debian's aapt. That writes R as
# com.draberel.basegallery.R (and each library's R) and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1 framework=$2
res=() packages=()
for aar in "$target"/aars/main/*.aar "$target"/aars/test/*.aar; do
  scope=$(basename "$(dirname "$aar")") name=$(basename "$aar" .aar)
  [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
  dir=$target/aars/unpacked/$name classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  rm -rf "$dir" && mkdir -p "$dir" "$classes" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
  [ "$scope" = main ] || continue
  if [ -d "$dir/res" ]; then
    # aapt v1 wants <item type="id" name="x"/> where newer AARs write <id name="x"/>.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
  fi
  # A library whose R.txt lists symbols reads them from an R of its own package.
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -A src/main/assets --custom-package com.draberel.basegallery \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
