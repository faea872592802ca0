/*
 * Tests the item types: Team read from a comma-separated line, the rounds that Utils loads from
 * the positions file, and the exact-spot penalty rule of Round.
 */
package com.talritia.penalty2020.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.talritia.penalty2020.GameTestBase;
import com.talritia.penalty2020.utils.Utils;

import java.util.ArrayList;

import org.junit.Test;

public class ItemsTest extends GameTestBase {

	@Test
	public void teamLinesAreReadByPosition() {
		// Fields follow the line's order, with spaces after commas allowed: id, locked, round,
		// roundpos, shirt1, shirt2, skin, level.
		Team team = new Team("Cile, 1, 4, 3, 2, 1, 0, 5");
		assertEquals("Cile", team.id);
		assertEquals(1, team.locked);
		assertEquals(4, team.round);
		assertEquals(3, team.roundpos);
		assertEquals(2, team.shirt1);
		assertEquals(1, team.shirt2);
		assertEquals(0, team.skin);
		assertEquals(5, team.level);
		// A line with only three values leaves the missing ones, such as level, at 0.
		Team shortLine = new Team("Peru,0,2");
		assertEquals(2, shortLine.round);
		assertEquals(0, shortLine.level);
	}

	@Test
	public void positionsFileGivesThePenaltyAndFreeKicksWithTheirWalls() {
		ArrayList<Round> rounds = Utils.getInstance().loadListPos();
		assertTrue(rounds.size() > 1);
		int penalties = 0;
		for (Round round : rounds) {
			// Every round has a positive rand value, and exactly one is the penalty, at 298,127
			// with no wall; every other round has one to four wall players.
			assertTrue(round.getRand() > 0);
			if (round.isPenalty()) {
				penalties++;
				assertEquals(new Vector2(298, 127), round.getPosition());
				assertNull(round.getWallPosition());
			} else {
				int wall = round.getWallPosition().length;
				assertTrue(wall >= 1 && wall <= 4);
				// The wall stands between the ball and the goal line.
				for (Vector2 player : round.getWallPosition())
					assertTrue(player.y > 0 && player.y < round.getPosition().y);
			}
		}
		assertEquals(1, penalties);
	}

	@Test
	public void onlyTheExactSpotIsAPenalty() {
		// isPenalty needs the exact spot; one unit off on either axis is not a penalty.
		assertTrue(new Round(1, new Vector2(298, 127), null).isPenalty());
		assertFalse(new Round(1, new Vector2(298, 128), null).isPenalty());
		assertFalse(new Round(1, new Vector2(297, 127), null).isPenalty());
	}
}
