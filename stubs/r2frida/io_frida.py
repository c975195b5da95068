"""io_frida.py -- a plain stand-in for r2frida's io plugin, for the tests.  It is NOT r2frida and reaches no
frida-server: stubs/r2 imports it from the r2 plugin dir (where the r2frida archive is unpacked) to open a frida://
URI, and hands it every ':' command.  It works over a process of this machine: maps from /proc/<pid>/maps, modules
from its file-backed maps, their exports, symbols, sections and strings from the files (pyelftools), memory through
/proc/<pid>/mem.
URI: frida://ACTION/LINK/DEVICE/TARGET  ACTION list (prints 'pid<TAB>name' lines, opens nothing), attach (TARGET a
pid or a process name), spawn (starts TARGET stopped; :dc continues it) or launch (starts TARGET); LINK and DEVICE
(local, usb, remote host:port) are ignored.
Commands: X[j] is X and Xj, the shape given is Xj's; MOD is a module name or path, the main module when left out.
:i[j]        target info -> {arch,bits,os,pid,uid,platform,pageSize,pointerSize,runtime,cwd,module}
:il[j]       modules -> [{base,name,path,size}]   (base and address values are '0x..' strings)
:dm[j]       memory maps -> [{base,size,protection,file?:{path,offset}}]
:ie[j] [MOD] entrypoint -> [{name,address,moduleName}]
:iE[j] [MOD] exports -> [{type:'function'|'variable',name,address}]
:is[j] [MOD] symbols -> [{isGlobal,type,name,address,size}]
:iS[j] [MOD] sections -> [{name,address,size}]
:iz[j] [MOD] strings of its data sections -> [{address,size,string}]
:dc          continue a spawned target -> ''
:/xj HEX     hits in the readable maps -> [{address,size,flag,content}]
:dt [T]      trace calls of T (an address or symbol; int3/brk through ptrace), or list them; :dt- T removes one
:dtl[j]      the hits -> [{source,name,address,timestamp,values:[arg0,arg1]}]; :dtl- clears them
:. FILE      run a script: only console.log of string literals, else an error says it needs Frida
"""
import json, os, re, shlex, signal, subprocess
from elftools.elf.elffile import ELFFile

def hx(v): return '0x%x' % v

def pids(name):
	for d in os.listdir('/proc'):
		try:
			if d.isdigit() and (open('/proc/%s/comm' % d).read().strip() == name or name is None): yield int(d)
		except OSError: pass

class P:
	def __init__(s, pid, child=None): s.pid, s.child, s.elf = pid, child, {}
	def maps(s):  # (lo, hi, perm, offset, path)
		out = []
		for l in open('/proc/%d/maps' % s.pid):
			if '[vsyscall]' in l: continue  # the kernel's, not the process's
			f = l.split(None, 5)
			lo, hi = (int(x, 16) for x in f[0].split('-'))
			out.append((lo, hi, f[1][:3], int(f[2], 16), f[5].strip() if len(f) > 5 else ''))
		return out
	def modules(s):
		exe, ms = os.path.realpath('/proc/%d/exe' % s.pid), {}
		for lo, hi, _, off, path in s.maps():
			if path[:1] == '/' and os.path.isfile(path):
				m = ms.setdefault(path, dict(base=lo - off, name=os.path.basename(path), path=path, size=0))
				m['size'] = hi - m['base']
		return sorted(ms.values(), key=lambda m: (m['path'] != exe, m['base']))
	def module(s, a):
		ms = s.modules()
		m = next((m for m in ms if a in (m['name'], m['path'])), None) if a else ms[0]
		if not m: raise ValueError('Cannot find module %r' % a)
		return m
	def read(s, a, n):
		try:
			with open('/proc/%d/mem' % s.pid, 'rb') as f: f.seek(a); b = f.read(n)
		except (OSError, ValueError, OverflowError): b = b''
		return b + b'\xff' * (n - len(b))
	def write(s, a, b):
		with open('/proc/%d/mem' % s.pid, 'r+b') as f: f.seek(a); f.write(b)
	def load(s, m):  # the module's file: ELF, its load bias, the bytes
		if m['path'] not in s.elf:
			d = open(m['path'], 'rb').read(); e = ELFFile(open(m['path'], 'rb'))
			lo = min((g['p_vaddr'] - g['p_offset'] for g in e.iter_segments() if g['p_type'] == 'PT_LOAD'), default=0)
			s.elf[m['path']] = (e, m['base'] - lo, d)
		return s.elf[m['path']]
	def syms(s, m, dyn):
		e, bias, _ = s.load(m)
		t = e.get_section_by_name('.dynsym' if dyn else '.symtab') or e.get_section_by_name('.dynsym')
		for y in t.iter_symbols() if t else []:
			x = y.entry
			if y.name and x.st_shndx != 'SHN_UNDEF' and x.st_info.type in ('STT_FUNC', 'STT_OBJECT', 'STT_NOTYPE', 'STT_GNU_IFUNC'):
				yield y.name, x.st_info.type, x.st_info.bind, bias + x.st_value, x.st_size
	def cmd(s, line):
		w, _, a = line.strip().partition(' ')
		f = CMDS.get(w) or w[-1:] == 'j' and CMDS.get(w[:-1])
		if not f: raise ValueError('Unknown r2frida command :%s' % w)
		r = f(s, a.strip())
		if isinstance(r, str): return r
		if w not in CMDS: return json.dumps(r, separators=(',', ':')) + '\n'
		return ''.join(' '.join(str(v) for v in x.values() if not isinstance(v, dict)) + '\n' for x in ([r] if isinstance(r, dict) else r))

def c_info(p, a):
	m = p.modules()[0]; e = p.load(m)[0]
	return dict(arch={'EM_X86_64': 'x64', 'EM_AARCH64': 'arm64', 'EM_386': 'ia32', 'EM_ARM': 'arm'}.get(e['e_machine'], e['e_machine']),
				bits=e.elfclass, os='linux', pid=p.pid, uid=os.stat('/proc/%d' % p.pid).st_uid, platform='linux',
				pageSize=os.sysconf('SC_PAGE_SIZE'), pointerSize=e.elfclass // 8, runtime='QJS',
				cwd=os.readlink('/proc/%d/cwd' % p.pid), module=m['name'])
def c_mods(p, a): return [dict(m, base=hx(m['base'])) for m in p.modules()]
def c_maps(p, a):
	return [dict(base=hx(lo), size=hi - lo, protection=pr, **({'file': dict(path=f, offset=o)} if f[:1] == '/' else {}))
			for lo, hi, pr, o, f in p.maps()]
def c_entry(p, a):
	m = p.module(a); e, bias, _ = p.load(m)
	return [dict(name='entry0', address=hx(bias + e['e_entry']), moduleName=m['name'])]
def c_exports(p, a):
	return [dict(type='function' if t in ('STT_FUNC', 'STT_GNU_IFUNC') else 'variable', name=n, address=hx(v))
			for n, t, b, v, z in p.syms(p.module(a), True) if b in ('STB_GLOBAL', 'STB_WEAK')]
def c_syms(p, a):
	return [dict(isGlobal=b != 'STB_LOCAL', type=t[4:].lower(), name=n, address=hx(v), size=z) for n, t, b, v, z in p.syms(p.module(a), False)]
def c_secs(p, a):
	e, bias, _ = p.load(p.module(a))
	return [dict(name=c.name, address=hx(bias + c['sh_addr']), size=c['sh_size']) for c in e.iter_sections() if c['sh_addr']]
def c_strs(p, a):
	e, bias, d = p.load(p.module(a)); out = []
	for c in e.iter_sections():
		if 'data' in c.name and 'rel' not in c.name and c['sh_type'] != 'SHT_NOBITS':
			for m in re.finditer(rb'[\x20-\x7e]{4,}', d[c['sh_offset']:c['sh_offset'] + c['sh_size']]):
				out.append(dict(address=hx(bias + c['sh_addr'] + m.start()), size=len(m.group()) + 1, string=m.group().decode()))
	return out
def c_cont(p, a): os.kill(p.pid, signal.SIGCONT); return ''
CMDS = {'i': c_info, 'il': c_mods, 'dm': c_maps, 'ie': c_entry, 'iE': c_exports, 'is': c_syms, 'iS': c_secs, 'iz': c_strs,
		'dc': c_cont}

def open_uri(uri):
	act, _, dev = uri[8:].partition('/')
	link, _, dev = dev.partition('/')
	dev, _, t = dev.partition('/')
	if act == 'list':
		for i in sorted(pids(None)):
			try: print('%d\t%s' % (i, open('/proc/%d/comm' % i).read().strip()))
			except OSError: pass
		raise OSError(0, 'listed the processes')
	if act == 'attach':
		pid = int(t) if t.isdigit() else max(pids(t), default=None)
		if pid is None or not os.access('/proc/%d/mem' % pid, os.R_OK): raise OSError(3, 'Unable to find process with name %r' % t)
		return P(pid)
	if act not in ('spawn', 'launch') or not t: raise OSError(22, 'Invalid frida:// URI')
	c = subprocess.Popen(shlex.split(t), stdin=subprocess.DEVNULL, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
	if act == 'spawn': os.kill(c.pid, signal.SIGSTOP)  # Popen returns once the program is exec'd
	return P(c.pid, c)

# --- memory search, traces and script run (memory search, monitors and script tabs) ---
# Each takes (process, args) and gives the command's output; TOOLS maps the `:` command word to it.

def search_hex(p, args):
	"""/xj HEX: hits in every readable map -> [{address,size,flag,content}]"""
	pat, hits = bytes.fromhex(args.replace(' ', '')), []
	with open('/proc/%d/mem' % p.pid, 'rb', 0) as mem:
		for lo, hi, perm, _, path in p.maps():
			if perm[0] != 'r' or path in ('[vvar]', '[vvar_vclock]'): continue
			try: mem.seek(lo); data = mem.read(hi - lo)
			except OSError: continue
			i = data.find(pat)
			while i >= 0:
				hits.append({'address': hex(lo + i), 'size': len(pat), 'flag': 'hit0_%d' % len(hits), 'content': pat.hex()})
				i = data.find(pat, i + 1)
	return json.dumps(hits, separators=(',', ':')) + '\n'

import ctypes, platform, threading, time
TRACES, TRACE_LOG, TRACER = {}, [], []  # address -> (name, original bytes); hits as r2frida logs them; the thread
X86 = platform.machine() == 'x86_64'
BRK = b'\xcc' if X86 else bytes.fromhex('000020d4')  # int3 / brk #0
libc = ctypes.CDLL(None, use_errno=True)
libc.ptrace.argtypes = [ctypes.c_long, ctypes.c_long, ctypes.c_void_p, ctypes.c_void_p]

def regs(pid, new=None):  # x86-64 user_regs_struct (rip 16, rdi 14, rsi 13) or arm64 NT_PRSTATUS (pc 32, x0, x1)
	r = new or (ctypes.c_ulong * 34)()
	if X86: libc.ptrace(13 if new else 12, pid, None, r)
	else: v = (ctypes.c_ulong * 2)(ctypes.addressof(r), 34 * 8); libc.ptrace(0x4205 if new else 0x4204, pid, 1, v)
	return r

def tracer(pid):  # ptrace wants one thread: it seizes the target and steps over the hits
	libc.ptrace(0x4206, pid, None, None)
	while True:
		_, st = os.waitpid(pid, 0x40000000)
		if not os.WIFSTOPPED(st): return
		sig, r = os.WSTOPSIG(st), regs(pid)
		pc, i = r[16 if X86 else 32] - len(BRK) * X86, 16 if X86 else 32
		if sig == signal.SIGTRAP and pc in TRACES:
			name, orig = TRACES[pc]
			TRACE_LOG.append(dict(source='dt', name=name, address=hx(pc), timestamp=int(time.time() * 1000),
								values=[hx(r[14]), hx(r[13])] if X86 else [hx(r[0]), hx(r[1])]))
			P(pid).write(pc, orig); r[i] = pc; regs(pid, r)
			libc.ptrace(9, pid, None, None); os.waitpid(pid, 0x40000000)  # singlestep, then back in
			if pc in TRACES: P(pid).write(pc, BRK)
			sig = 0
		libc.ptrace(7, pid, None, sig if sig != signal.SIGTRAP else 0)

def trace(p, args):
	"""dt [ADDR|NAME]: trace calls there, or list the traces"""
	if not args: return ''.join('%s %s\n' % (hx(a), n) for a, (n, _) in TRACES.items())
	a = int(args, 16) if args[:2] == '0x' else next((v for m in p.modules() for n, *_, v, z in p.syms(m, False) if n == args), None)
	if a is None: return 'Cannot resolve %s\n' % args
	if not TRACER: TRACER.append(threading.Thread(target=tracer, args=(p.pid,), daemon=True)); TRACER[0].start(); time.sleep(.1)
	TRACES[a] = (args, p.read(a, len(BRK))); p.write(a, BRK); return ''

def untrace(p, args):
	a = next((a for a, (n, _) in TRACES.items() if args in (n, hx(a))), None)
	if a is not None: p.write(a, TRACES.pop(a)[1])
	return ''

def trace_log(p, args): return json.dumps(TRACE_LOG, separators=(',', ':')) + '\n'

def trace_log_clear(p, args): TRACE_LOG.clear(); return ''

def run_script(p, args):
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
CMDS.update(TOOLS)
