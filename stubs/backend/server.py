#!/usr/bin/env python3
"""Small working replacement of the app's backend (service.php), for local runs and tests.

This is not the real server. It answers the request types the app's own code sends
(ApiLoad, MtixManager) with the JSON shapes its parsers read, computed from a data file
(data.json beside this script) and the request's parameters. What a run changes (logins and
their sids, sold seats, balances, histories) stays in memory. Images (posters, banners,
avatars, cinema images) are plain placeholder PNGs made here.

Start:  python3 stubs/backend/server.py --port 0 [--data FILE]
The first line printed is the URL of service.php on 127.0.0.1; give it to the app as the JVM
system property cinema.api (e.g. -Dcinema.api=http://127.0.0.1:PORT/service.php).
"""
import argparse
import hashlib
import json
import math
import os
import secrets
import struct
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

# Placeholder images: size and colours per kind; the id picks the colour.
IMAGES = {
	"poster": ((40, 60), [(176, 58, 46), (40, 116, 166), (30, 132, 73), (183, 149, 11), (125, 60, 152), (202, 111, 30), (52, 73, 94), (22, 160, 133)]),
	"banner": ((64, 24), [(192, 57, 43), (41, 128, 185), (39, 174, 96)]),
	"cinema": ((40, 30), [(44, 62, 80), (120, 66, 18)]),
	"avatar": ((16, 16), [(93, 109, 126)]),
	"news": ((16, 16), [(149, 165, 166)]),
}


def png(width, height, rgb):
	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
	raw = (b"\x00" + bytes(rgb) * width) * height
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
			+ chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def md5(text):
	return hashlib.md5(text.encode("utf-8")).hexdigest()


def msisdn62(phone):
	# As MtixManager.convertMSISDN62: a leading 0 becomes 62, a leading + is dropped.
	if phone.startswith("0"):
		return "62" + phone[1:]
	return phone[1:] if phone.startswith("+") else phone


def session_request(phone, pin):
	# As MtixManager.getSessionRequest.
	return md5(md5(msisdn62(phone).lower()) + md5(md5(pin.lower())))


def distance_km(lat1, lng1, lat2, lng2):
	p1, p2 = math.radians(lat1), math.radians(lat2)
	a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
	return 12742 * math.asin(math.sqrt(a))


class Backend:
	def __init__(self, data):
		self.d = data
		self.lock = threading.Lock()
		self.cinemas = {c["id"]: c for c in data["cinemas"]}
		self.movies = {m["id"]: m for m in data["movies"]}
		self.members = {}
		for m in data["members"]:
			self.members[m["id"]] = dict(m, sid="", bookings=list(m.get("bookings", [])), reloads=list(m.get("reloads", [])))
		trx = [int(t["transaction_no"]) for m in self.members.values() for t in m["bookings"] + m["reloads"]]
		self.next_trx = max(trx, default=1000) + 1
		self.sold = {}  # (cinema_id, studio_id, date, time) -> set of sold seats
		self.base = ""

	# ---- rows as the models read them ----
	def img(self, kind, ident):
		return "%s/img/%s/%s.png" % (self.base, kind, ident)

	def cinema_row(self, c):
		return {"cinema_id": c["id"], "cinema_name": c["name"], "is_mtix": c["mtix"], "cinema_address": c["addr"],
				"coordinate": c["at"], "cinema_image": self.img("cinema", c["id"])}

	def movie_row(self, m):
		mtix = any(s["m"] == m["id"] and self.cinemas[s["c"]]["mtix"] == "2" for s in self.d["schedules"])
		return {"movie_id": m["id"], "movie_mtix": "1" if mtix else "0", "title": m["title"],
				"movie_image": self.img("poster", m["id"]) + "?width=98&height=145", "duration": m["dur"],
				"genre": m["genre"], "distributor": m["dist"], "producer": m["prod"], "director": m["dir"],
				"writer": m["writer"], "player": m["cast"], "site": "%s/movie/%s" % (self.base, m["id"]),
				"synopsis": m["syn"], "trailer": "%s/trailer/%s.mp4" % (self.base, m["id"])}

	def news_row(self, i):
		day, title, text = self.d["news"][i]
		return {"news_id": str(i + 1), "title": title, "description": text, "time": day, "image": self.img("news", i + 1)}

	# ---- lookups ----
	def city_cinemas(self, city_id):
		return [c for c in self.d["cinemas"] if c["city"] == city_id]

	def schedule(self, cinema_id, movie_id):
		return next((s for s in self.d["schedules"] if s["c"] == cinema_id and s["m"] == movie_id), None)

	def dates(self, s):
		return s.get("dates", self.d["dates"])

	def mtix_schedule(self, q, date):
		"""The M-Tix schedule of the request's cinema and movie on that date, or None."""
		s = self.schedule(q.get("cinema_id"), q.get("movie_id"))
		if s is None or self.cinemas[s["c"]]["mtix"] != "2" or date is not None and date not in self.dates(s):
			return None
		return s

	def show(self, q):
		"""The M-Tix show the request names: (schedule, studio plan, sold seats), or None."""
		s = self.mtix_schedule(q, q.get("date_show", ""))
		if s is None:
			return None
		if [q.get("time_show"), q.get("studio_id")] not in s["shows"]:
			return None
		plan = self.d["studios"][q["studio_id"]]
		key = (s["c"], q["studio_id"], q["date_show"], q["time_show"])
		return s, plan, self.sold.setdefault(key, set(plan["sold"]))

	def seat_numbers(self, plan, row):
		gaps = plan.get("gaps", {}).get(row, [])
		return [n for n in range(1, plan["seats"] + 1) if n not in gaps]

	def chosen(self, q):
		"""The show, the seats the request names, and what stops booking them ("" when nothing)."""
		found = self.show(q)
		seats = [s for s in q.get("seat", "").split(";") if s]
		return found, seats, "SHOW NOT FOUND" if found is None else self.seats_problem(found[1], found[2], seats)

	def seats_problem(self, plan, sold, seats):
		if not seats:
			return "PLEASE SELECT SEAT"
		for seat in seats:
			row, num = seat[:1], seat[1:]
			if row not in plan["rows"] or not num.isdigit() or int(num) not in self.seat_numbers(plan, row):
				return "SEAT %s DOES NOT EXIST" % seat
			if seat in sold:
				return "SEAT %s IS ALREADY TAKEN" % seat
		if len(set(seats)) < len(seats):
			return "A SEAT IS SELECTED TWICE"
		return ""

	def member(self, q):
		"""The member whose msisdn, member_id and sid all match, else None."""
		m = self.members.get(q.get("member_id", ""))
		if m and m["sid"] and q.get("sid") == m["sid"] and msisdn62(q.get("msisdn", "")) == msisdn62(m["phone"]):
			return m
		return None

	# ---- request types ----
	def check_version(self, q):
		d = self.d
		name = next(n for i, n in d["cities"] if i == d["city_id"])
		banner = "#".join(self.img("banner", i + 1) for i in range(d["banners"]))
		return [{"version": d["version"], "city_id": d["city_id"], "city_name": name, "banner": banner}]

	def list_city(self, q):
		return [{"city_id": i, "city_name": n} for i, n in self.d["cities"]]

	def list_theater_by_city(self, q):
		return [self.cinema_row(c) for c in self.city_cinemas(q.get("city_id"))]

	def list_theater_nearest(self, q):
		lat, lng = float(q["latitude"]), float(q["longitude"])

		def dist(c):
			clat, clng = c["at"].split(",")
			return distance_km(lat, lng, float(clat), float(clng))
		return [self.cinema_row(c) for c in sorted(self.d["cinemas"], key=dist)]

	def schedule_by_movie(self, q):
		return [self.cinema_row(c) for c in self.city_cinemas(q.get("city_id")) if self.schedule(c["id"], q.get("movie_id"))]

	def now_playing(self, q):
		ids = {c["id"] for c in self.city_cinemas(q.get("city_id"))}
		shown = {s["m"] for s in self.d["schedules"] if s["c"] in ids}
		return [self.movie_row(m) for m in self.d["movies"] if m["id"] in shown]

	def coming_soon(self, q):
		return [self.movie_row(m) for m in self.d["movies"] if m.get("soon")]

	def movie_details(self, q):
		m = self.movies.get(q.get("movie_id"))
		return [self.movie_row(m)] if m else []

	def schedule_by_cinema(self, q):
		c = self.cinemas.get(q.get("cinema_id"))
		rows = []
		for s in self.d["schedules"] if c else []:
			if s["c"] == c["id"]:
				dates = self.dates(s)
				rows.append(dict(self.movie_row(self.movies[s["m"]]), is_mtix=c["mtix"], cinema_address=c["addr"],
						date_show=dates, cinema_price=[str(s["price"])] * len(dates),
						time_show=[[t for t, _ in s["shows"]] for _ in dates],
						studio_id=[[st for _, st in s["shows"]] for _ in dates]))
		return rows

	def list_movie_news(self, q):
		start, end = int(q.get("start_page", 0)), int(q.get("end_page", 10))
		return [self.news_row(i) for i in range(len(self.d["news"]))[max(start, 0):max(end, 0)]]

	def news_details(self, q):
		i = int(q["news_id"]) - 1 if q.get("news_id", "").isdigit() else -1
		return [self.news_row(i)] if 0 <= i < len(self.d["news"]) else []

	def login(self, q):
		phone = msisdn62(q.get("msisdn", ""))
		m = next((m for m in self.members.values() if phone and msisdn62(m["phone"]) == phone), None)
		problem = "PHONE NUMBER IS NOT REGISTERED" if m is None else ""
		if m and q.get("session_request") != session_request(m["phone"], m["pin"]):
			problem = "WRONG PIN, PLEASE TRY AGAIN"
		if problem:
			# every key the app reads is there, with an empty sid
			return [{"sid": "", "is_mtix": "0", "member_id": "", "name": "", "email": "", "picture": "", "balance": "0", "message": problem}]
		m["sid"] = secrets.token_hex(16)
		return [{"sid": m["sid"], "is_mtix": "2", "member_id": m["id"], "name": m["name"], "email": m["email"],
				"picture": self.img("avatar", m["id"]), "balance": str(m["balance"]), "message": "LOGIN SUCCESS"}]

	def transaction_booking_history(self, q, m):
		return m["bookings"]

	def transaction_reload_history(self, q, m):
		return m["reloads"]

	def list_theater_by_mtix(self, q, m):
		return [self.cinema_row(c) for c in self.city_cinemas(q.get("city_id"))
				if c["mtix"] == "2" and self.schedule(c["id"], q.get("movie_id"))]

	def get_movie_date(self, q, m):
		s = self.mtix_schedule(q, None)
		if s is None:
			return []
		return [{"date_show": d, "max_ticket": s.get("max", 8), "surcharge": str(s.get("surcharge", 0))} for d in self.dates(s)]

	def get_movie_time(self, q, m):
		s = self.mtix_schedule(q, q.get("date", ""))
		if s is None:
			return []
		return [{"time": t, "studio_id": st} for t, st in s["shows"]]

	def get_layout(self, q, m):
		found = self.show(q)
		if found is None:
			return []
		_, plan, sold = found
		rows = []
		for row in plan["rows"]:
			nums = self.seat_numbers(plan, row)
			rows.append({"seat_row": row, "seat_num": nums, "status": [5 if "%s%d" % (row, n) in sold else 1 for n in nums],
					"arr_stairs_type": "1;", "arr_stairs": "%d;" % plan["stair"]})
		return rows

	def recomendation_seat(self, q, m):
		found = self.show(q)
		if found is None:
			return [{"status": "0", "message": "SHOW NOT FOUND"}]
		_, plan, sold = found
		want = int(q.get("total_bought", 0))
		if want < 1:
			return [{"status": "0", "message": "PLEASE SELECT NUMBER OF TICKET"}]
		if all("%s%d" % (row, n) in sold for row in plan["rows"] for n in self.seat_numbers(plan, row)):
			return [{"status": "1", "message": ""}]  # a sold-out show has no seats to recommend
		for row in plan["rows"]:
			nums, run = self.seat_numbers(plan, row), []
			for n in range(1, plan["seats"] + 1):
				free = n in nums and "%s%d" % (row, n) not in sold
				# a run of free seats breaks at a sold seat, a gap or the stair before seat `stair`
				if n == plan["stair"] or not free:
					run = []
				if free:
					run.append("%s%d" % (row, n))
				if len(run) == want:
					return [{"status": "1", "message": "".join(seat + ";" for seat in run)}]
		return [{"status": "0", "message": "NO %d FREE SEATS SIDE BY SIDE" % want}]

	def booking_choose(self, q, m):
		_, _, problem = self.chosen(q)
		return [{"status": "0" if problem else "1", "message": problem or "SEATS ARE AVAILABLE", "balance": str(m["balance"])}]

	def validation_booking(self, q, m):
		found, seats, problem = self.chosen(q)
		if problem:
			return [{"status": "0", "message": problem, "balance": str(m["balance"])}]
		s, _, sold = found
		cost = s["price"] * len(seats)
		if cost > m["balance"]:
			return [{"status": "3", "message": "NOT ENOUGH BALANCE, YOUR BALANCE IS Rp. %d" % m["balance"], "balance": str(m["balance"])}]
		sold.update(seats)
		m["balance"] -= cost
		no, self.next_trx = self.next_trx, self.next_trx + 1
		code = "BK%d" % no
		m["bookings"].insert(0, {"transaction_id": "TRX%07d" % no, "transaction_no": str(no),
				"date_entry": time.strftime("%Y-%m-%d %H:%M:%S"), "value": str(cost), "booked_code": code,
				"cinema_id": s["c"], "studio_id": q["studio_id"], "movie_id": s["m"], "date_show": q["date_show"],
				"seats": "".join(seat + ";" for seat in seats), "ticket_bougth": str(len(seats))})
		return [{"status": "2", "message": "BOOKING CODE : " + code, "balance": str(m["balance"])}]

	PUBLIC = {"check_version", "list_city", "list_theater_by_city", "list_theater_nearest", "schedule_by_movie",
			"now_playing", "coming_soon", "movie_details", "schedule_by_cinema", "list_movie_news", "news_details", "login"}
	MTIX = {"transaction_booking_history", "transaction_reload_history", "list_theater_by_mtix", "get_movie_date",
			"get_movie_time", "get_layout", "recomendation_seat", "booking_choose", "validation_booking"}

	def answer(self, q, base):
		"""(HTTP status, body) for one service.php request; image URLs start with base."""
		kind = q.get("request_type", "")
		with self.lock:
			self.base = base
			if kind in self.PUBLIC:
				return 200, json.dumps(getattr(self, kind)(q))
			if kind in self.MTIX:
				m = self.member(q)
				return 200, "-1" if m is None else json.dumps(getattr(self, kind)(q, m))
		return 404, "unknown request_type"


class Handler(BaseHTTPRequestHandler):
	backend = None
	images = {}

	def log_message(self, *args):
		pass

	def reply(self, code, body, ctype):
		self.send_response(code)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def do_GET(self):
		url = urlsplit(self.path)
		parts = url.path.split("/")
		if len(parts) == 4 and parts[1] == "img" and parts[2] in IMAGES and parts[3].endswith(".png"):
			(w, h), colours = IMAGES[parts[2]]
			digits = "".join(ch for ch in parts[3] if ch.isdigit())
			colour = colours[int(digits or 0) % len(colours)]
			if (w, h, colour) not in self.images:
				self.images[(w, h, colour)] = png(w, h, colour)
			return self.reply(200, self.images[(w, h, colour)], "image/png")
		if url.path != "/service.php":
			return self.reply(404, b"not found", "text/plain")
		# The app builds its query strings by hand, unencoded: '+' (as in +62...) and ';' are literal.
		q = {}
		for pair in url.query.split("&"):
			key, _, value = pair.partition("=")
			q[unquote(key)] = unquote(value)
		base = "http://" + self.headers.get("Host", "%s:%d" % self.server.server_address[:2])
		try:
			code, body = self.backend.answer(q, base)
		except (KeyError, ValueError) as e:
			code, body = 400, "bad parameter: %s" % e
		self.reply(code, body.encode("utf-8"), "application/json; charset=utf-8" if code == 200 else "text/plain")


def main():
	here = os.path.dirname(os.path.abspath(__file__))
	ap = argparse.ArgumentParser(description="Stand-in for the app's service.php on 127.0.0.1.")
	ap.add_argument("--port", type=int, default=0, help="port to listen on, 0 picks a free one")
	ap.add_argument("--data", default=os.path.join(here, "data.json"), help="data file")
	args = ap.parse_args()
	with open(args.data, encoding="utf-8") as f:
		Handler.backend = Backend(json.load(f))
	server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
	print("http://127.0.0.1:%d/service.php" % server.server_address[1], flush=True)
	try:
		server.serve_forever()
	except KeyboardInterrupt:
		pass


if __name__ == "__main__":
	main()
