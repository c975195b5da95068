CMDS = {}  # stands in for issue 14a's base above this block: drop this line when merging

# --- memory search, traces and script run (memory search, monitors and script tabs) ---
# Each takes (pid, args) and gives the command's output; TOOLS maps the `:` command word to it.
import json, re

def search_hex(pid, args):
	"""/xj HEX: hits in every readable map -> [{address,size,flag,content}]"""
	pat, hits = bytes.fromhex(args.replace(' ', '')), []
	with open('/proc/%d/maps' % pid) as f: maps = [l.split() for l in f]
	with open('/proc/%d/mem' % pid, 'rb', 0) as mem:
		for m in maps:
			lo, hi = (int(x, 16) for x in m[0].split('-'))
			if m[1][0] != 'r' or m[-1] in ('[vvar]', '[vsyscall]', '[vvar_vclock]'): continue
			try: mem.seek(lo); data = mem.read(hi - lo)
			except OSError: continue
			i = data.find(pat)
			while i >= 0:
				hits.append({'address': hex(lo + i), 'size': len(pat), 'flag': 'hit0_%d' % len(hits), 'content': pat.hex()})
				i = data.find(pat, i + 1)
	return json.dumps(hits, separators=(',', ':')) + '\n'

TRACES, TRACE_LOG = {}, []  # the stand-in sets no hooks: the log stays empty

def trace(pid, args):
	"""dt [ADDR|NAME]: add a trace, or list them"""
	if not args: return ''.join('%s %s\n' % (a, n) for a, n in TRACES.items())
	TRACES[args] = args; return ''

def untrace(pid, args): TRACES.pop(args, None); return ''

def trace_log(pid, args): return json.dumps(TRACE_LOG, separators=(',', ':')) + '\n'

def trace_log_clear(pid, args): TRACE_LOG.clear(); return ''

def run_script(pid, args):
	""". FILE: runs console.log of string literals; other Frida JavaScript is beyond the stand-in"""
	out = []
	for ln in open(args.strip(), errors='replace').read().splitlines():
		ln = ln.strip().rstrip(';')
		if not ln or ln.startswith('//'): continue
		m = re.fullmatch(r'console\.log\((["\'])(.*)\1\)', ln)
		if not m: return ''.join(out) + 'ERROR: the r2frida stand-in cannot run Frida JavaScript: %s\n' % ln
		out.append(m.group(2) + '\n')
	return ''.join(out)

TOOLS = {'/xj': search_hex, 'dt': trace, 'dt-': untrace, 'dtlj': trace_log, 'dtl-': trace_log_clear, '.': run_script}
CMDS.update({w: (lambda f: lambda p, a: f(p.pid, a))(f) for w, f in TOOLS.items()})
