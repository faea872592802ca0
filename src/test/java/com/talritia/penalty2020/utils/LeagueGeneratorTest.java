/*
 * Tests LeagueGenerator, a singleton that holds the teams in eight groups of four, draws a
 * player's seven opponents and keeps the knockout bracket in private arrays read here by
 * reflection. The random draws are checked over 20 runs each, and saving and resetting a cup are
 * checked through SaveHandler.
 */
package com.talritia.penalty2020.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talritia.framework.utils.Save;
import com.talritia.penalty2020.GameTestBase;
import com.talritia.penalty2020.items.Team;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LeagueGeneratorTest extends GameTestBase {

	private final LeagueGenerator league = LeagueGenerator.getInstance();

	@Test
	public void eightGroupsOfFourFromTheTeamsFile() {
		String[][] groups = league.getRounds();
		assertEquals(8, groups.length);
		HashSet<String> all = new HashSet<String>();
		for (String[] group : groups) {
			assertEquals(4, group.length);
			all.addAll(Arrays.asList(group));
		}
		assertEquals(32, all.size());
		Team portugal = league.getTeam("Portogallo");
		// A team's round is its group number counted from 1, and roundpos is its index in the
		// group.
		assertEquals("Portogallo", groups[portugal.round - 1][portugal.roundpos]);
	}

	@Test
	public void aPlayersSevenOpponentsFollowTheBracket() {
		String[][] groups = league.getRounds();
		for (int run = 0; run < 20; run++) {
			// Italia's first six opponents are all different, the first three from its group and
			// the next three from outside; the seventh may repeat one of them.
			String[] matches = league.getPlayerMatches("Italia");
			Team italy = league.getTeam("Italia");
			List<String> group = Arrays.asList(groups[italy.round - 1]);
			HashSet<String> seen = new HashSet<String>();
			// Group mates can meet again in the final at the earliest.
			for (int i = 0; i < 7; i++) {
				assertNotEquals("Italia", matches[i]);
				if (i < 6) assertTrue(seen.add(matches[i]));
				if (i < 6) assertEquals(i < 3, group.contains(matches[i]));
			}
			// The other three group matches come in the order of the player's slot.
			assertEquals(Arrays.asList(groups[0][1], groups[0][2], groups[0][3]), Arrays.asList(matches).subList(0, 3));
		}
	}

	@Test
	public void twoGoThroughFromEachGroupAndNeverMeetTheirGroupTooEarly() {
		for (int run = 0; run < 20; run++) {
			league.getPlayerMatches("Russia");
			// Read as 16 teams paired 0-1, 2-3 and so on; the pairs must come from different
			// groups.
			Team[] eights = (Team[]) field(league, LeagueGenerator.class, "eights");
			Map<Integer, Integer> perGroup = new HashMap<Integer, Integer>();
			// Counts teams per group: all 8 groups must appear with exactly 2 each.
			for (Team t : eights) perGroup.merge(t.round, 1, Integer::sum);
			assertEquals(8, perGroup.size());
			for (int count : perGroup.values()) assertEquals(2, count);
			for (int i = 0; i < 16; i += 2) assertNotEquals(eights[i].round, eights[i + 1].round);
			// Both teams of a group land in different halves of the bracket.
			for (int i = 0; i < 8; i++)
				for (int j = 8; j < 16; j++)
					if (eights[i].round == eights[j].round) perGroup.merge(eights[i].round, -2, Integer::sum);
			for (int count : perGroup.values()) assertEquals(0, count);
			Team[] fin = (Team[]) field(league, LeagueGenerator.class, "fin");
			// The drawn final must include Russia, the player.
			assertTrue(fin[0].id.equals("Russia") || fin[1].id.equals("Russia"));
		}
	}

	@Test
	public void savedMatchesAndTheTournamentReset() {
		// saveMatches saves the team id with seven opponents; resetTournament deletes the save, so
		// checkNewGame is true again and loadGame returns null.
		league.saveMatches("Giappone");
		Save save = SaveHandler.getInstance().loadGame();
		assertEquals("Giappone", save.id);
		assertEquals(7, save.data.length);
		assertFalse(SaveHandler.getInstance().checkNewGame());
		league.resetTournament();
		assertTrue(SaveHandler.getInstance().checkNewGame());
		assertEquals(null, SaveHandler.getInstance().loadGame());
	}
}
