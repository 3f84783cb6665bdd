/*
 * Groups hits by game tick in tick order, so they can be counted once they age past MARK_TICKS and
 * are dropped after RETENTION_TICKS.
 */
package com.taltalio;

import java.util.ArrayDeque;

/** Per-tick hit marks, kept for up to RETENTION_TICKS. */
public final class FearlessnessMarks {
	private static final long MARK_TICKS = 200L;
	private static final long RETENTION_TICKS = 400L;
	private static final int REQUIRED = 5;

	private final ArrayDeque<Bucket> buckets = new ArrayDeque<>();

	/** Counts hits older than MARK_TICKS, capped at REQUIRED. */
	public int mature(long gameTime) {
		prune(gameTime);
		int total = 0;
		for (Bucket bucket : buckets) {
			long age = gameTime - bucket.tick();
			// Buckets run from oldest to newest, so once one bucket is too young, every later
			// bucket is too. For example, 3 hits at tick 100 and 2 at tick 250, read at tick 400,
			// give 3.
			if (age >= 0L && age <= MARK_TICKS) break;
			if (age > MARK_TICKS) total += bucket.hits();
			if (total >= REQUIRED) return REQUIRED;
		}
		return total;
	}

	public void hit(long gameTime) {
		prune(gameTime);
		Bucket last = buckets.peekLast();
		if (last != null && last.tick() == gameTime) {
			// A single tick's bucket stops counting at REQUIRED.
			if (last.hits() == REQUIRED) return;
			buckets.removeLast();
			buckets.addLast(new Bucket(gameTime, last.hits() + 1));
			return;
		}
		buckets.addLast(new Bucket(gameTime, 1));
	}

	public boolean empty(long gameTime) {
		prune(gameTime);
		return buckets.isEmpty();
	}

	private void prune(long gameTime) {
		// If the clock has gone back before the newest bucket, all marks are dropped.
		if (!buckets.isEmpty() && gameTime < buckets.peekLast().tick()) buckets.clear();
		while (!buckets.isEmpty() && gameTime - buckets.peekFirst().tick() > RETENTION_TICKS)
			buckets.removeFirst();
	}

	int bucketCount() {
		return buckets.size();
	}

	private record Bucket(long tick, int hits) {
	}
}
