#!/usr/bin/env python3
# Stand-in for the ID-card reader module on the serial line that IndentityFragment talks to.
# It makes a pseudo-terminal (raw mode, so bytes pass unchanged), links its device at LINK and
# answers the find / select / read commands the app writes. A card that was read counts as read
# and is not found again ("无卡或卡片已读过" in the app), as with no card at all (--no-card).
#
#   python3 stubs/devices/idcard_module.py LINK [--no-card] [--name N] [--sex 1] [--nation 01]
#       [--birth YYYYMMDD] [--address A] [--id NUMBER] [--issuer I] [--start YYYYMMDD] [--end YYYYMMDD]
#
# It prints "ready" once LINK is there and removes LINK when stopped (SIGTERM or SIGINT).
import argparse
import os
import pty
import signal
import sys
import tty

# The card's text: 128 UTF-16LE characters, each field padded with spaces to its width
# (the widths IndentityFragment slices; the last 18 are left blank).
FIELDS = [("name", 15), ("sex", 1), ("nation", 2), ("birth", 8), ("address", 35), ("id", 18),
          ("issuer", 15), ("start", 8), ("end", 8), (None, 18)]
HEADER = b"\xaa\xaa\xaa\x96\x69"
FIND, SELECT, READ = b"\x20\x01", b"\x20\x02", b"\x30\x01"


def frame(status, data=b""):
    # Header, length (status + data + checksum), status, data, then the XOR of length to data,
    # laid out as the app's own commands are.
    body = (len(status) + len(data) + 1).to_bytes(2, "big") + status + data
    check = 0
    for b in body:
        check ^= b
    return HEADER + body + bytes([check])


def card_reply(args):
    text = "".join(((name and getattr(args, name)) or "")[:width].ljust(width) for name, width in FIELDS)
    text = text.encode("utf-16-le")
    photo = bytes(1024)  # no photo here
    data = len(text).to_bytes(2, "big") + len(photo).to_bytes(2, "big") + text + photo
    return frame(b"\x00\x00\x90", data)  # 1295 bytes


def main():
    p = argparse.ArgumentParser()
    p.add_argument("link")
    p.add_argument("--no-card", action="store_true")
    for name, _ in FIELDS:
        if name:
            p.add_argument("--" + name)
    args = p.parse_args()

    master, slave = pty.openpty()
    tty.setraw(slave)
    if os.path.lexists(args.link):
        os.remove(args.link)
    os.makedirs(os.path.dirname(os.path.abspath(args.link)), exist_ok=True)
    os.symlink(os.ttyname(slave), args.link)

    def stop(*_):
        if os.path.islink(args.link):
            os.remove(args.link)
        sys.exit(0)
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print("ready", flush=True)

    card = not args.no_card
    selected = False
    buf = b""
    while True:
        buf += os.read(master, 4096)
        while True:
            start = buf.find(HEADER)
            if start < 0:
                buf = buf[-4:]
                break
            buf = buf[start:]
            end = 7 + int.from_bytes(buf[5:7], "big")
            if len(buf) < 7 or len(buf) < end:
                break
            cmd, buf = buf[7:9], buf[end:]
            if cmd == FIND:
                reply = frame(b"\x00\x00\x9f" if card else b"\x00\x00\x80")
            elif cmd == SELECT:
                selected = card
                reply = frame(b"\x00\x00\x90" if card else b"\x00\x00\x81")
            elif cmd == READ and selected:
                reply = card_reply(args)
                card = selected = False  # read: not found again
            elif cmd == READ:
                reply = frame(b"\x00\x00\x41")
            else:
                continue
            os.write(master, reply)


if __name__ == "__main__":
    main()
