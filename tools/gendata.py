#!/usr/bin/env python3
"""Writes the game's placeholder data into src/main/resources: texts, PNG images, image packs,
sprite sheets, item/hero/enemy tables, maps with their scripts, and a tiny tune.
All binary files are big-endian (Java DataInputStream). Run: python3 tools/gendata.py"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


# ---------------------------------------------------------------- binary helpers
def u8(v): return struct.pack('>B', v & 0xFF)
def s8(v): return struct.pack('>b', v)
def s16(v): return struct.pack('>h', v)
def s32(v): return struct.pack('>i', v)
def utf(s):
    b = s.encode('utf-8')  # DataOutput.writeUTF; no NUL or surrogates used here
    return struct.pack('>H', len(b)) + b


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- images (plain one-colour placeholders)
HERO_COLORS = (0x3050C0, 0xC03030, 0x30A050, 0x30A0A0)


def cells(cw, ch, cols):
    """A PNG row of cw x ch cells, cell i all of colour cols[i]."""
    row = b''.join(bytes((c >> 16 & 255, c >> 8 & 255, c & 255)) * cw for c in cols)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', cw * len(cols), ch, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress((b'\0' + row) * ch, 9)) + chunk(b'IEND', b''))


def plain(w, h, color):
    """A w x h PNG of one colour."""
    return cells(w, h, (color,))


def write_images():
    for i, c in enumerate((0x204060, 0x602040, 0x206040)):
        write('logo%d.png' % i, plain(120, 60, c))
    write('tt.png', plain(8 * 40, 40, 0x8B5A2B))      # 8 title entries, 40 px each
    write('bg.png', plain(120, 320, 0x3A2A1A))        # half backdrop, mirrored by TabView
    write('in.png', plain(16, 16, 0xC0A060))
    write('about.png', plain(24, 16, 0x6080C0))


def pak(entries):
    """u2 count, then count x { UTF name, s4 length, PNG bytes }."""
    out = struct.pack('>H', len(entries))
    for name, data in entries:
        out += utf(name) + s32(len(data)) + data
    return out


def write_paks():
    # digit strips (num1, num2, numg, numr, text) are 10 equal cells; sign and elements 5 cells
    ic = [('border.png', plain(12, 12, 0xD0B464)),
          ('num1.png', plain(70, 9, 0xFFFFFF)), ('num2.png', plain(60, 8, 0xFFFF80)),
          ('nm.png', plain(232, 33, 0x604830)), ('nl.png', plain(40, 6, 0x806040)),
          ('sign.png', plain(60, 12, 0xFFD040)),
          ('st.png', plain(120, 16, 0x806040)), ('slash.png', plain(6, 9, 0xFFFFFF)),
          ('text.png', plain(70, 9, 0xFFA040)),
          ('elements.png', plain(60, 12, 0x40A0FF)),
          ('money.png', plain(12, 12, 0xFFD700)),
          ('numg.png', plain(80, 11, 0x40FF40)), ('numr.png', plain(80, 11, 0xFF4040)),
          ('o.png', plain(32, 20, 0xD0B464)), ('r.png', plain(32, 20, 0x806040)),
          ('me.png', plain(30, 16, 0x504070)), ('ta.png', plain(120, 20, 0x705040)),
          ('ok.png', plain(24, 14, 0x40A040)), ('back.png', plain(24, 14, 0xA04040)),
          ('menu.png', plain(24, 14, 0x4040A0)), ('close.png', plain(24, 14, 0x808080)),
          ('arrow.png', plain(12, 16, 0xFFE080)), ('scroll.png', plain(4, 12, 0xD0B464))]
    # n0..n3: hero tab icons (GameData.icons by hero id); i0..i6: item page icons
    ic += [('n%d.png' % i, plain(30, 16, HERO_COLORS[i])) for i in range(4)]
    ic += [('i%d.png' % i, plain(30, 16, 0x4060A0 + i * 0x201000)) for i in range(7)]
    write('ic.pak', pak(ic))
    write('mm.pak', pak([('title.png', plain(240, 320, 0x304880)), ('tp.png', plain(44, 44, 0xFFE080)),
                         ('m.png', plain(60, 24, 0xE0E8F0))]))
    c = [(n, plain(30, 16, col)) for n, col in
         (('load.png', 0x806020), ('set.png', 0x206080), ('help.png', 0x208040), ('s0.png', 0x802060),
          ('s1.png', 0x608020))]
    c += [('mmbg.png', plain(240, 40, 0x5A3A1A)), ('mmtext.png', plain(5 * 32, 16, 0xFFFFFF)),
          ('mmp.png', plain(36, 30, 0xD0B464)), ('mm2.png', plain(240, 16, 0x704820))]
    write('c.pak', pak(c))


# ---------------------------------------------------------------- sprite sheets
def spr(cw, ch, anims):
    """s2 cellW, s2 cellH, s2 anchorX, s2 anchorY (feet), u1 count, count x {u1 n, n x {u1 cell, u1 ticks}}."""
    out = s16(cw) + s16(ch) + s16(cw // 2) + s16(ch) + u8(len(anims))
    for frames in anims:
        out += u8(len(frames)) + b''.join(u8(c) + u8(t) for c, t in frames)
    return out


def write_sheets():
    # a PNG alone is one cell that every animation index 0..31 shows (walk, stand, Hero.draw's 20)
    for i, c in enumerate(HERO_COLORS[:3]):                       # heroes r0-r2
        write('r%d.png' % i, plain(24, 40, c))
    for i, c in enumerate((0x808080, 0xA06020, 0x8040A0)):        # NPCs npc0-npc2
        write('npc%d.png' % i, plain(24, 40, c))
    write('mon0.png', plain(24, 24, 0xE0C020))                   # wandering monsters
    write('mon1.png', plain(24, 24, 0xA03060))
    for i, c in enumerate((0x60A030, 0xA03060, 0x3060A0)):        # enemies in battle r10-r12
        write('r%d.png' % (10 + i), plain(48, 48, c))
    write('chest.png', plain(16, 16, 0x8B5A2B))
    write('stone.png', plain(16, 28, 0x909090))
    # portraits head_r0 (heroes) and head_r1 (NPCs): one 48x48 cell per frame index
    for n, count, c in (('head_r0', 4, 0xF0C8A0), ('head_r1', 4, 0xD0B090)):
        write(n + '.png', plain(48 * count, 48, c))
        write(n + '.spr', spr(48, 48, [[(i, 1)] for i in range(count)]))
    # effect sheets r20 (hit), r21 (spell): 4 cells of 3 frames, played once
    for n, c in (('r20', 0xFFFFFF), ('r21', 0x80C0FF)):
        write(n + '.png', plain(4 * 32, 32, c))
        write(n + '.spr', spr(32, 32, [[(i, 3) for i in range(4)]] * 4))


def write_tiles():
    """tiles.png: 16x16 cells of one colour each: 0 grass, 1 wall, 2 water, 3 floor, 4 door, 5 tree, 6 path, 7 roof."""
    cols = (0x4C9A3C, 0x7A6A5A, 0x3070C0, 0xB09870, 0x603010, 0x2A6A2A, 0xC8B080, 0xA03828)
    write('tiles.png', cells(16, 16, cols))


# ---------------------------------------------------------------- texts
T = {0: '装备', 1: '卸下', 2: '返回', 3: '无', 4: '攻击', 5: '防御', 6: '速度', 7: '状态', 8: '物品', 9: '法术',
     10: '队伍', 11: '系统', 15: '存档成功', 19: '武器', 20: '头部', 21: '身体', 22: '手部', 23: '脚部',
     24: '饰品', 25: '法宝', 26: '灵兽', 28: '使用', 29: '丢弃', 31: '获得', 32: '银两', 40: '个', 46: '购买',
     47: '无法交易', 48: '银两不足', 49: '购买成功', 50: '全体', 51: '法力不足', 52: '存档', 53: '读档',
     54: '卖出', 55: '返回标题', 56: '继续游戏', 57: '开', 58: '关', 66: '灵力不足', 68: '本章完 敬请期待',
     69: '震动', 70: '音乐', 71: '音效', 72: '确定退出游戏吗?', 73: '购买失败', 74: '法力', 75: '抗性',
     76: '运气', 80: '空'}

TIPS = ['五行相克: 金克木, 木克土, 土克水, 水克火, 火克金。',
        '五行相生: 金生水, 水生木, 木生火, 火生土, 土生金, 同属性的敌人会吸收伤害。',
        '卖出物品只能得到买入价的一半, 正在装备的物品不能卖出。',
        '法术要消耗法力, 法力不足时无法施展。',
        '装备法宝可以在战斗中使用特殊招式。',
        '不同的角色能穿戴的装备不同。',
        '等级上限为30级。',
        '请记得经常存档!']

HELP = ['【操作说明】', '2/4/6/8: 移动人物 / 选择', '5键: 确认、对话、调查', '左软键: 确认; 地图中打开主菜单',
        '右软键: 返回; 地图中打开秘籍菜单', '菜单中4/6: 切换标签页', '菜单中2/8: 上下选择',
        '3/9: 滚动下方的说明文字', '', '【游戏说明】', '与村民交谈可以得到线索。', '打开宝箱可以得到物品和银两。',
        '在商店里可以买卖物品。', '野外的妖怪碰到队伍就会开始战斗。', '战斗胜利可以得到经验、银两和物品。',
        '升级后能力提升, 还会学会新的法术。', '在系统菜单中可以随时存档。']


def write_texts():
    n = max(T) + 1
    lines = [T.get(i, '') for i in range(n)]
    write('t.dat', '\n'.join(lines).encode('utf-8'))
    write('tips.dat', '\n'.join(TIPS).encode('utf-8'))
    write('help.dat', '\n'.join(HELP).encode('utf-8'))


# ---------------------------------------------------------------- items, skills, heroes, enemies
# Item.read record (items-ui.md 1.4): B kind, S id, B type, U name, U desc, I price, B targetSide (0 party,
# 1 enemies: the battle's sides), B targetRange (1 one, 2 all), B flags (bit0 dead target ok),
# u1 n + n x (B op, B stat, S value)  op 0 add / 1 set stat, 2 element damage (stat = element bits), 3 status.
# Stats: 2 HP, 4 MP, 6 SP (max 3, 5, 7). Elements: 1 metal, 2 wood, 4 water, 8 fire, 16 earth.
def item(kind, iid, typ, name, desc, price, side=0, rng=1, flags=0, effects=()):
    out = s8(kind) + s16(iid) + s8(typ) + utf(name) + utf(desc) + s32(price) + s8(side) + s8(rng) + s8(flags)
    return out + u8(len(effects)) + b''.join(s8(o) + s8(st) + s16(v) for o, st, v in effects)


def equip(iid, typ, name, desc, price, mask, atk=0, dfn=0, spd=0, mag=0, res=0, luck=0, hp=0, mp=0,
          aff=(0, 0, 0, 0, 0), elem=0, power=0, moves=(-1, -1, -1), req=0):
    out = item(1, iid, typ, name, desc, price)
    out += b''.join(s16(v) for v in (atk, dfn, spd, mag, res, luck, 0, 0, 0, hp, mp, 0))
    out += b''.join(s8(a) for a in aff) + s8(elem) + s16(power)
    return out + b''.join(s16(m) for m in moves) + s8(mask) + s16(req)


def action(iid, typ, name, desc, side, rng, effects, mp=0, sp=0, field=0, learner=0, threshold=0, flags=0):
    costs = [0] * 26
    costs[0], costs[1], costs[23], costs[24], costs[25] = mp, sp, learner, field, threshold
    return item(2, iid, typ, name, desc, 0, side, rng, flags, effects) + u8(26) + b''.join(s16(c) for c in costs)


ITEMS = [
    item(0, 1, 1, '金创药', '恢复一人100点生命', 40, effects=[(0, 2, 100)]),
    item(0, 2, 1, '回神丹', '恢复一人40点法力', 60, effects=[(0, 4, 40)]),
    item(0, 3, 0, '百草丸', '全队恢复60点生命', 120, rng=2, effects=[(0, 2, 60)]),
    item(0, 4, 1, '还魂丹', '救活一人并恢复80点生命', 200, flags=1, effects=[(0, 2, 80)]),
    item(0, 1001, 99, '元宝', '珍贵的元宝', 0),
    equip(10, 4, '青铜剑', '攻击+10 金属性', 100, 0b0101, atk=10, elem=1, power=10),
    equip(11, 4, '桃木杖', '攻击+6 法力+20 木属性', 90, 0b0010, atk=6, mp=20, elem=2, power=8),
    equip(12, 6, '布头巾', '防御+3', 30, 0b0111, dfn=3),
    equip(13, 7, '粗布衣', '防御+6 生命+30', 60, 0b0111, dfn=6, hp=30),
    equip(14, 8, '皮护腕', '防御+2 攻击+2', 40, 0b0111, atk=2, dfn=2),
    equip(15, 9, '草鞋', '速度+2', 30, 0b0111, spd=2),
    equip(16, 10, '平安符', '运气+3 水抗+10', 80, 0b0111, luck=3, aff=(0, 0, 10, 0, 0)),
    equip(17, 11, '八卦镜', '法宝: 镜光斩, 护体金光', 300, 0b0111, res=5, moves=(40, 41, -1)),
    equip(18, 16, '白狐灵', '灵兽: 召唤白狐助战, 需灵力10', 400, 0b0111, req=10, moves=(4, -1, -1)),
    action(30, 1, '回春术', '恢复一人120点生命', 0, 1, [(0, 2, 120)], mp=8, field=1),
    action(31, 2, '火球术', '火属性攻击一个敌人', 1, 1, [(2, 8, 60)], mp=6),
    action(32, 0, '甘霖咒', '全队恢复80点生命', 0, 2, [(0, 2, 80)], mp=15, field=1),
    action(33, 2, '冰锥术', '水属性攻击全体敌人', 1, 2, [(2, 4, 40)], mp=12),
    action(40, 2, '镜光斩', '法宝招式: 重击一个敌人', 1, 1, [(2, 0, 80)], sp=5),
    action(41, 0, '护体金光', '法宝招式: 全队恢复50点生命', 0, 2, [(0, 2, 50)], sp=8),
    action(50, 1, '灵芝', '妖怪掉落的灵芝, 恢复一人150点生命', 0, 1, [(0, 2, 150)]),
]

SKILLS = [
    action(60, 2, '剑气斩', '以剑气伤敌', 1, 1, [(2, 1, 50)], sp=2, learner=0, threshold=10),
    action(61, 2, '横扫千军', '攻击全体敌人', 1, 2, [(2, 0, 35)], sp=6, learner=0, threshold=60),
    action(62, 2, '藤缚', '木属性攻击一个敌人', 1, 1, [(2, 2, 45)], sp=3, learner=1, threshold=10),
    action(63, 1, '疗伤', '恢复一人60点生命', 0, 1, [(0, 2, 60)], sp=3, learner=2, threshold=10),
]


def write_items():
    """/i.dat and /s.dat: S count + Item.read records."""
    write('i.dat', s16(len(ITEMS)) + b''.join(ITEMS))
    write('s.dat', s16(len(SKILLS)) + b''.join(SKILLS))


START_LEVELS = (1, 4, 13, 8)   # Hero.baseStats[id][9]


def write_growth():
    """/g.dat: B heroCount, per hero B n + n x S points gained on reaching level start+k (k = 0..30-start)."""
    out = u8(len(START_LEVELS))
    for lv in START_LEVELS:
        n = 31 - lv
        out += u8(n) + b''.join(s16(20) for _ in range(n))
    write('g.dat', out)


def write_heroes():
    """/h.dat: start map/tile, gold, roster (Hero.loadBase + 11 equipment ids + card ids), inventory."""
    heroes = [(0, '李逍遥', '剑客', True, (10, -1, 13) + (-1,) * 8, (30, 31, 32)),
              (1, '林月如', '侠女', False, (11,) + (-1,) * 10, (30, 32)),
              (2, '阿奴', '巫女', False, (-1,) * 11, (33,))]
    out = s16(START[0]) + s16(START[1]) + s16(START[2]) + s32(500) + u8(len(heroes))
    for hid, name, job, sel, eq, cards in heroes:
        out += s16(hid) + utf(name) + utf(job) + utf('r%d' % hid) + u8(sel) + s16(START_LEVELS[hid])
        out += s8((1, 2, 4)[hid]) + s8(10)
        out += b''.join(s16(e) for e in eq) + u8(len(cards)) + b''.join(s16(c) for c in cards)
    inv = [(1, 5), (2, 3), (3, 1), (4, 1), (14, 1), (16, 1), (17, 1), (18, 1)]
    out += u8(len(inv)) + b''.join(s16(i) + s8(n) for i, n in inv)
    write('h.dat', out)


def enemy(eid, name, level, hp, atk, dfn, spd, exp, gold, elem=0, aff=0, drops=(), sprite=10):
    """PlayerCharacter.loadBase record (battle.md 5)."""
    out = s16(eid) + utf(name) + s16(48) + s16(48) + s8(0) + s16(level) + s32(hp) + s16(atk) + s16(dfn)
    out += s16(level * 2) + s16(level * 2) + s16(spd) + s16(level * 2) + s32(exp) + s32(gold)
    out += s16(0) + s8(0) + s16(0) + s8(0) + s8(elem) + s8(aff)
    out += u8(len(drops)) + b''.join(s16(i) + s8(n) for i, n in drops) + u8(0)
    return out + s16(sprite) + s16(0)


def write_enemies():
    """/e.dat: S count + count x {S id, S length, record}; record N has id N."""
    recs = [enemy(0, '山鼠精', 1, 60, 12, 4, 8, 12, 10, drops=[(50, 1)], sprite=10),
            enemy(1, '树妖', 2, 90, 15, 6, 6, 18, 15, elem=2, aff=20, sprite=11),
            enemy(2, '火狐', 3, 80, 18, 5, 12, 25, 20, elem=8, aff=30, drops=[(50, 1)], sprite=12),
            enemy(3, '山贼头目', 4, 220, 22, 8, 9, 60, 80, drops=[(50, 1)], sprite=11),
            enemy(4, '白狐', 5, 150, 20, 8, 14, 0, 0, elem=4, aff=20, sprite=12)]
    write('e.dat', s16(len(recs)) + b''.join(s16(i) + s16(len(r)) + r for i, r in enumerate(recs)))


# ---------------------------------------------------------------- scripts (Command.read records)
def say(text, who='', pset=0, frame=0): return u8(1) + utf(text) + utf(who) + s8(pset) + s8(0) + s8(frame)
def choice(*opts): return u8(2) + s8(len(opts)) + b''.join(u8(3) + utf(l) + s16(len(c)) + b''.join(c) for l, c in opts)
def seq(*cmds): return u8(4) + s32(len(cmds)) + b''.join(cmds)
def teleport(m, x, y): return u8(9) + s8(m) + s16(x) + s16(y)
def frame(aid, f): return u8(10) + s16(aid) + s16(f) + s8(-1) + s16(f) + u8(0) + u8(0) + s16(0)
def switch_on(i): return u8(12) + s8(i) + s8(1)
def actor(aid, bits): return u8(14) + s16(aid) + s8(bits) + s16(-1) + s16(-1) + s8(4) + s8(2) + utf('')
def effect(sheet, x, y): return u8(39) + s16(sheet) + s8(0) + s8(1) + s16(x) + s16(y) + s8(0)  # map px, once
def msg(text): return u8(26) + utf(text) + s8(1)
def battle(a, b=-1, c=-1): return u8(31) + s16(a) + s16(b) + s16(c) + s8(0) + s8(0) + s8(0) + s8(0) + s16(0)
def stat(hero, st, v): return u8(15) + s16(hero) + s8(st) + s16(v) + s8(1)
def join(hero): return seq(u8(35) + s8(hero) + s8(0), *[stat(hero, st, 9999) for st in (2, 4, 6)])  # full HP/MP/SP
def give(iid, n): return u8(36) + s16(iid) + s8(0) + s16(n)
def found(iid, n): return u8(38) + s16(iid) + s16(n)
def shop(*ids): return u8(40) + s16(len(ids)) + b''.join(s16(i) for i in ids)
def if_switch(i, yes, no):
    return (u8(43) + s16(i) + s16(1) + s16(2) + u8(19) + s16(len(yes)) + b''.join(yes)
            + u8(20) + s16(len(no)) + b''.join(no))
END_CHAPTER = u8(47)
def move(aid, d, tiles, face, speed=2): return u8(5) + s16(aid) + s8(d) + s16(tiles) + s8(face) + s16(speed)
def turn(aid, d): return u8(6) + s8(aid) + s8(d)
def camera_to(x, y): return u8(7) + u8(0x10) + u8(0) + s32(x) + s32(y) + s16(-1) + s8(0)  # pan to tile, 4 px/f
def camera_follow(aid): return u8(8) + s8(aid)
def if_slot(slot, hero, cmds): return u8(16) + s8(0) + s8(slot) + s8(1) + s16(hero) + s16(len(cmds)) + b''.join(cmds)
def if_stat_below(hero, st, v, cmds):
    return u8(16) + s8(1) + s16(hero) + s8(st) + s8(2) + s16(v) + s16(len(cmds)) + b''.join(cmds)
def parallel(*cmds): return u8(17) + s16(len(cmds)) + b''.join(cmds)
END_SCRIPT = u8(24)
def walk_to(aid, x, y, face, speed=2): return u8(32) + s16(aid) + s16(x) + s16(y) + s8(face) + s8(speed)
def switch_off(i): return u8(34) + s8(i) + s8(1)
def leave(hero): return u8(35) + s8(hero) + s8(1)
def local(i): return u8(37) + s8(i)
LOCK, UNLOCK = u8(51), u8(52)
def wait(frames): return u8(53) + s16(frames)
def spin(aid, turns, delay): return u8(54) + s8(aid) + s8(1) + s8(turns) + s8(delay)
def fade(typ, speed, target): return u8(55) + s8(typ) + s8(speed) + s32(target)
FADE_OFF, SHAKE_OFF = u8(56), u8(58)
def shake(amount, speed, frames): return u8(57) + s8(amount) + s8(speed) + s8(frames)
def blink(aid, times, interval): return u8(60) + s8(aid) + s8(times) + s8(interval)
def swap_layout(layout, music, mid): return u8(61) + utf(layout) + utf(music) + s32(mid)
def popup(text): return u8(62) + utf(text)
FADE_IN = fade(0, 32, 0)       # each map's -2 script: back from the black of a map change
# switches (mapData index, value 1): 1 intro seen, 2 chief talked, 3 chest opened, 4 A-Yue joined,
# 5 bandit beaten, 6 A-Nu joined, 7 hill seen, 8 played tag with Xiao-Hu


# ---------------------------------------------------------------- maps
START = (0, 10, 20)            # new game: map 0, leader's tile (10, 20)


def act(aid, sprite, x, y, kind, visible=1, state=0, rng=0, direction=2, stunned=0, enemies=None):
    """Monster.load record."""
    out = s16(aid) + utf(sprite) + s16(x) + s16(y) + s8(kind) + s8(visible) + s8(1) + s8(1) + s8(state)
    out += s16(rng) + s16(rng) + s8(direction) + u8(stunned) + s8(2 if enemies else 1)
    return out + (s32(0) + b''.join(s16(e) for e in enemies) if enemies else b'')


def grid(rows):
    """Map text -> (tile layer, walk layer). '#' wall, 'T' tree, '~' water, '.' grass, ':' path, 'R' roof,
    'D' door (blocked), 'F' floor."""
    tiles = {'.': 0, '#': 1, '~': 2, 'F': 3, 'D': 4, 'T': 5, ':': 6, 'R': 7}
    lay = bytes(tiles[c] for r in rows for c in r)
    walk = bytes(0 if c in '.:F' else 1 for r in rows for c in r)
    return lay, walk


def mapfile(name, music, rows, actors, scripts):
    """/m<id>.dat (maps.md): U name, U tileset, U music, S cols, S rows, B 1 layer, tiles, walk,
    S n actors, S n scripts {S id, S length, bytes}."""
    lay, walk = grid(rows)
    out = utf(name) + utf('tiles') + utf(music) + s16(len(rows[0])) + s16(len(rows)) + u8(1) + lay + walk
    out += s16(len(actors)) + b''.join(actors) + s16(len(scripts))
    return out + b''.join(s16(i) + struct.pack('>H', len(b)) + b for i, b in scripts)


MAP0 = ['TTTTTTTTTT:TTTTTTTTT',
        'T.........:........T',
        'T..RRRR...:...RRRR.T',
        'T..####...:...####.T',
        'T..#D##...:...##D#.T',
        'T.........:........T',
        'T.........:........T',
        'T:::::::::::::::::.T',
        'T.........:........T',
        'T..~~~....:........T',
        'T..~~~....:....RRR.T',
        'T.........:....#D#.T',
        'T.........:........T',
        'T.........:........T',
        'T.........:........T',
        'T.........:......T.T',
        'T...T.....:........T',
        'T.........:........T',
        'T.........:........T',
        'T.........:........T',
        'T.........:........T',
        'T.........:........T',
        'TTTTTTTTTTTTTTTTTTTT']

MAP1 = ['TTTTTTTTTTTTTTTTTTTT',
        'T..................T',
        'T....T.....##......T',
        'T.........#FF#.....T',
        'T..........F.......T',
        'T..~~~.............T',
        'T..~~~......T......T',
        'T..................T',
        'T......T...........T',
        'T..................T',
        'T..........::......T',
        'T.....T....::....T.T',
        'T..........::......T',
        'T..T.......::......T',
        'T..........::...T..T',
        'T..........::......T',
        'T....T.....::......T',
        'T..........::......T',
        'T..........::......T',
        'T..........::......T',
        'TTTTTTTTTTT:TTTTTTTT']

MAP1B = MAP1[:2] + ['T....T....::::.....T', 'T.........::::.....T', 'T..........::......T'] + MAP1[5:]


def write_maps():
    chief = seq(if_switch(2, [say('后山的妖怪越来越多了, 你要小心。', '村长', 1, 0),
                              if_slot(1, 1, [say('月如也一起去吗? 那我就放心了。', '村长', 1, 0)]),
                              if_stat_below(0, 0, 5, [say('你的功夫还不到家, 先打打野怪吧。', '村长', 1, 0)])],
                          [say('少年, 最近后山不太平。', '村长', 1, 0),
                           choice(('我去看看', [local(20)]),
                                  ('与我无关', [say('唉, 年轻人啊……', '村长', 1, 0)])),
                           switch_on(2)]))
    chest = if_switch(3, [msg('宝箱是空的。')],
                      [frame(5, 1), effect(20, 17 * 16 + 8, 6 * 16), found(1, 2), found(-1, 50), give(2, 1), switch_on(3)])
    yue = seq(say('我也想去后山看看, 带上我吧!', '林月如', 0, 1),
              choice(('一起走吧', [join(1), actor(6, 0), switch_on(4), msg('林月如加入了队伍。')]),
                     ('下次吧', [say('哼, 不带就不带!', '林月如', 0, 1)])))
    merchant = seq(say('客官, 看看我的货吧。', '商人', 1, 1), shop(1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 16, 17, 18))
    bandit = seq(say('此路是我开! 留下买路钱!', '山贼', 1, 2), battle(3, 0),
                 say('好汉饶命, 小的这就走!', '山贼', 1, 2), actor(8, 0), switch_on(5))
    intro = if_switch(1, [], [say('今天也是个好天气。听说后山出了妖怪……', '李逍遥', 0, 0), switch_on(1)])
    gift = seq(say('好! 有志气! 这些银两你拿去吧。', '村长', 1, 0), found(-1, 100))
    tag = seq(if_switch(8, [choice(('再玩一次', [switch_off(8)]), ('明天吧', [])), END_SCRIPT], []),
              LOCK, say('来追我呀!', '小虎', 1, 3), walk_to(11, 7, 11, 3), spin(11, 1, 2), blink(11, 3, 3),
              say('哈哈, 你追不上我!', '小虎', 1, 3), turn(11, 1), parallel(move(11, 1, 3, 1), wait(24)),
              UNLOCK, switch_on(8))
    dog = seq(say('汪! 汪汪!', '小黄', 9, 0), actor(12, 1))
    m0 = [act(4, 'npc0', 6, 6, 1), act(5, 'chest', 17, 5, 1, stunned=1),
          act(6, 'r1', 13, 12, 1, direction=1), act(7, 'npc1', 16, 12, 1),
          act(8, 'npc2', 10, 3, 1), act(9, 'mon1', 5, 16, 3, state=1, rng=3, enemies=(2, 0, -1)),
          act(10, '', 10, 0, 2, visible=0), act(11, 'npc1', 4, 13, 1), act(12, 'mon0', 16, 18, 3)]
    write('m0.dat', mapfile('青石村', '1', MAP0, m0,
                            [(4, chief), (5, chest), (6, yue), (7, merchant), (8, bandit), (11, tag), (12, dog),
                             (10, seq(fade(0, 32, 255), wait(8), teleport(1, 11, 19))), (20, gift),
                             (-2, FADE_IN), (-1, intro)]))
    anu = seq(say('我是苗疆的阿奴, 我跟你们一起去!', '阿奴', 0, 2), join(2), actor(6, 0), switch_on(6))
    altar = seq(say('石碑上刻着古老的文字……', '', 9, 0),
                choice(('触摸石碑', [effect(21, 12 * 16 + 8, 4 * 16), shake(3, 2, 0), say('一道白光闪过……', '', 9, 0),
                                      SHAKE_OFF, fade(1, 32, 255), wait(8), swap_layout('m1b.dat', '3', 1),
                                      fade(1, 32, 0), wait(8), FADE_OFF,
                                      if_switch(6, [say('石碑打开了……我要回苗疆去了, 再见!', '阿奴', 0, 2), leave(2)], []),
                                      END_CHAPTER]), ('离开', [])))
    arrive = if_switch(7, [], [wait(8), popup('后山'), camera_to(12, 3), wait(20), camera_follow(0), switch_on(7)])
    m1 = [act(4, 'stone', 12, 3, 1, stunned=1), act(6, 'r2', 7, 7, 1, direction=0),
          act(9, 'mon0', 14, 8, 3, state=1, rng=3, enemies=(0, 0, 1)),
          act(10, '', 11, 20, 2, visible=0)]
    write('m1.dat', mapfile('后山', '2', MAP1, m1, [(4, altar), (6, anu), (10, teleport(0, 10, 1)),
                                                     (-2, FADE_IN), (-1, arrive)]))
    write('m1b.dat', mapfile('后山', '', MAP1B, [], []))          # op 61: the altar opened


# ---------------------------------------------------------------- music
def write_music():
    """/bgm<id>.mid: format-0 MIDI, a few looping notes (GameData.playMusic). 1, 2 maps; 3 title."""
    for mid, notes in ((1, (60, 64, 67, 64)), (2, (57, 60, 64, 60)), (3, (67, 65, 64, 62, 60))):
        ev = b'\x00\xc0\x49'                                     # program: flute
        for n in notes:
            ev += b'\x00\x90' + bytes([n, 80]) + b'\x83\x60\x80' + bytes([n, 0])   # 480 ticks each
        ev += b'\x00\xff\x2f\x00'
        write('bgm%d.mid' % mid, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480)
              + b'MTrk' + struct.pack('>I', len(ev)) + ev)


def main():
    os.makedirs(OUT, exist_ok=True)
    write_texts()
    write_images()
    write_paks()
    write_sheets()
    write_tiles()
    write_items()
    write_growth()
    write_heroes()
    write_enemies()
    write_maps()
    write_music()


if __name__ == '__main__':
    main()
