#!/usr/bin/env python3
"""Finds the closed set of files under src/main/java that compile together (with stubs/)
and writes the others into the compiler plugin's <excludes> in pom.xml.
Run from the project's root after `mvn dependency:copy-dependencies -DoutputDirectory=target/deps`."""
import glob, os, re, shutil, subprocess, sys

ROOT = "src/main/java"
files = sorted(os.path.relpath(p, ROOT) for p in glob.glob(ROOT + "/**/*.java", recursive=True))
stubs = sorted(glob.glob("stubs/**/*.java", recursive=True))
cp = os.pathsep.join(glob.glob("target/deps/*.jar"))
# second copies of classes that the build holds elsewhere (the player's own are built)
ALWAYS_OUT = {"se/belbezo/ecolego/ui/workbench/views/sensitivity/views/parameterValuesView/" + n + ".java"
              for n in ("AbstractPlayerView", "AbstractPlayerDataView", "InfoPanel")}
keep = set(files) - ALWAYS_OUT
err = re.compile(r"^(\S+\.java):\d+: error:")
while True:
    with open("target/closure-args", "w") as f:
        f.write("\n".join([ROOT + "/" + p for p in sorted(keep)] + stubs))
    shutil.rmtree("target/closure", ignore_errors=True)
    os.makedirs("target/closure")
    r = subprocess.run(["javac", "--release", "8", "-nowarn", "-proc:none", "-Xmaxerrs", "1000000",
                        "-encoding", "UTF-8", "-implicit:none", "-sourcepath", "", "-cp", cp,
                        "-d", "target/closure", "@target/closure-args"], capture_output=True, text=True)
    bad = {os.path.relpath(m.group(1), ROOT) for m in map(err.match, r.stderr.splitlines()) if m}
    stub_bad = [b for b in bad if b.startswith("../../../stubs")]
    if stub_bad:
        sys.exit("stubs do not compile:\n" + r.stderr[:5000])
    if r.returncode == 0 or not bad & keep:
        if r.returncode != 0:
            sys.exit(r.stderr[:5000])
        break
    keep -= bad
    print(f"{len(bad)} files fail, {len(keep)} left", file=sys.stderr)
tests = sorted(glob.glob("src/test/java/**/*.java", recursive=True))
tkeep = set(tests)
while tkeep:
    shutil.rmtree("target/closure-test", ignore_errors=True)
    with open("target/closure-targs", "w") as f:
        f.write("\n".join(sorted(tkeep)))
    r = subprocess.run(["javac", "--release", "8", "-nowarn", "-proc:none", "-Xmaxerrs", "1000000", "-encoding", "UTF-8",
                        "-implicit:none", "-sourcepath", "", "-cp", "target/closure" + os.pathsep + cp,
                        "-d", "target/closure-test", "@target/closure-targs"], capture_output=True, text=True)
    bad = {m.group(1) for m in map(err.match, r.stderr.splitlines()) if m}
    if r.returncode == 0 or not bad & tkeep:
        break
    tkeep -= bad
tout = sorted(os.path.relpath(p, "src/test/java") for p in set(tests) - tkeep)
out = sorted(set(files) - keep)
pom = open("pom.xml").read()
body = "".join(f"            <exclude>{p}</exclude>\n" for p in out)
pom = re.sub(r"(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)", lambda m: m.group(1) + body + m.group(2).lstrip("\n"), pom, flags=re.S)
tbody = "".join(f"            <testExclude>{p}</testExclude>\n" for p in tout)
pom = re.sub(r"(<!-- TESTEXCLUDES-BEGIN -->\n).*?(\s*<!-- TESTEXCLUDES-END -->)", lambda m: m.group(1) + tbody + m.group(2).lstrip("\n"), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"in the build: {len(keep)}, excluded: {len(out)}; tests excluded: {len(tout)}")
