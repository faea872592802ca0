/*
 * Simulates a cup around one chosen team: predict scores each four-team group read from teams.txt,
 * seeds each group's top two into a 16-slot bracket and plays knockout pairs down to the final.
 * getPlayerMatches runs predict and collects that team's three group and four knockout opponents,
 * which saveMatches hands to SaveHandler. The team map and group table are cached, the Team
 * objects are shared so each run overwrites their randomScore, and resetTournament clears
 * everything.
 */
package com.talritia.penalty2020.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.talritia.framework.utils.MathUtil;
import com.talritia.framework.utils.Save;
import com.talritia.penalty2020.items.Team;

import java.util.HashMap;
import java.util.Iterator;

public class LeagueGenerator {

	private HashMap<String, Team> teams;
	private String[][] rounds = null;
	/**
	 * Bracket slots per stage: adjacent pairs (0,1), (2,3) and so on play each other, and the
	 * winner of pair k moves to slot k of the next array.
	 */
	private Team[] eights = new Team[16];
	private Team[] quarter = new Team[8];
	private Team[] semi = new Team[4];
	private Team[] fin = new Team[2];
	public String teamId = null;

	private static LeagueGenerator instance;

	public static LeagueGenerator getInstance(){

		if(instance != null) {
			return instance;
		}
		instance = new LeagueGenerator();

		return instance;
	}

	public Team getTeam(String s){
		if(teams == null){
			prepareTeam();
		}

		if(s != null && teams.containsKey(s)){
			return teams.get(s);
		}

		return null;
	}

	public String[][] getRounds(){

		if(rounds != null){
			return rounds;
		}

		if(teams == null){
			prepareTeam();
		}

		int max = 0;

		Iterator<Team> itr = teams.values().iterator();
		while (itr.hasNext()){
			Team t = itr.next();
			if(t.round > max){
				max = t.round;
			}
		}

		// Rows are groups indexed by round - 1, so round values are 1-based; columns are roundpos
		// 0 to 3, and a team repeating another's round and roundpos overwrites it.
		rounds = new String[max][4];

		itr = teams.values().iterator();
		while (itr.hasNext()){
			Team t = itr.next();
			rounds[t.round -1][t.roundpos] = t.id;
		}

		return rounds;
	}

	private void prepareTeam(){

		FileHandle f = Gdx.files.internal("teams.txt");
		if(f == null){
			return;
		}

		String[] str = f.readString().split("\n");

		teams = new HashMap<String, Team>();

		for(int i=0; i<str.length; i++){

			Team t = new Team(str[i]);
			teams.put(t.id, t);
		}
	}

	public void resetTournament(){
		// Clearing teams and rounds makes the next simulation reread teams.txt and rebuild the
		// group table.
		teamId = null;
		teams = null;
		rounds = null;
		eights = new Team[16];
		quarter = new Team[8];
		semi = new Team[4];
		fin = new Team[2];

		SaveHandler.getInstance().resetTournament();
	}

	public void saveMatches(String id){
		Save s = new Save();
		teamId = id;
		s.id = this.teamId;
		String[] data = getPlayerMatches(s.id);
		s.data = new String[7];
		for(int i=0; i<data.length; i++){
			s.data[i] = data[i];
		}

		s.currentStage = 0;
		SaveHandler.getInstance().saveGame(s);
	}

	public String[] getPlayerMatches(String id){

		predict(id);

		String[] player = new String[7];
		// Slots 0 to 2 hold group opponents, so knockout opponents start at 3 and playerIdx
		// advances once per stage the team is found in.
		int playerIdx = 3;

		boolean found = false;

		for(int i=0; i<rounds.length; i++){
			for(int j =0; j<rounds[i].length; j++){

				if(rounds[i][j].equals(id)){

					// Position j gives opponents so that matchday k pairs the whole group alike:
					// 0-1 and 2-3, then 0-2 and 1-3, then 0-3 and 1-2; position 2, for example,
					// meets 3, then 0, then 1.
					if(j == 0){
						player[0] = rounds[i][1];
						player[1] = rounds[i][2];
						player[2] = rounds[i][3]; 
					}
					else if(j == 1){
						player[0] = rounds[i][0];
						player[1] = rounds[i][3];
						player[2] = rounds[i][2]; 
					}
					else if(j == 2){
						player[0] = rounds[i][3];
						player[1] = rounds[i][0];
						player[2] = rounds[i][1]; 
					}
					else{
						player[0] = rounds[i][2];
						player[1] = rounds[i][1];
						player[2] = rounds[i][0]; 
					}

					found = true;
					break;
				}
				else if(found){
					break;
				}
			}
		}


		for(int i=0; i<eights.length; i+=2){

			if(eights[i].id.equals(id)){

				player[3] = eights[i+1].id;
				playerIdx++;
				break;
			}
			else if(eights[i+1].id.equals(id)){

				player[3] = eights[i].id;
				playerIdx++;
				break;
			}
		}

		for(int i=0; i<quarter.length; i+=2){

			if(quarter[i].id.equals(id)){

				player[playerIdx] = quarter[i+1].id;
			}
			else if(quarter[i+1].id.equals(id)){

				player[playerIdx] = quarter[i].id;
			}
			else{
				continue;
			}
			playerIdx++;
			break;
		}

		for(int i=0; i<semi.length; i+=2){

			if(semi[i].id.equals(id)){

				player[playerIdx] = semi[i+1].id;
			}
			else if(semi[i+1].id.equals(id)){

				player[playerIdx] = semi[i].id;
			}
			else{
				continue;
			}

			playerIdx++;
			break;
		}

		if(fin[0].id.equals(id)){

			player[playerIdx] = fin[1].id;
		}
		else if(fin[1].id.equals(id)){

			player[playerIdx] = fin[0].id;
		}

		return player;
	}

	private void predict(String exclude){

		String[][] team = getRounds();


		for(int i=0; i<team.length; i++){

			Team[] gr = new Team[4];
			for(int j=0; j<team[i].length; j++){

				gr[j] = getTeam(team[i][j]);

				// Score is randomRange(10*level, 100) + 5*level, e.g. randomRange(20, 100) + 10
				// for level 2; the excluded team gets 9999 so it advances while no other score
				// reaches that.
				gr[j].randomScore = MathUtil.randomRange(10*gr[j].level, 100) + 5*gr[j].level;
				if(gr[j].id.equals(exclude)){

					gr[j].randomScore = 9999;
				}
			}

			Team winner = null;
			Team third = null;

			// Keeps the best two in one pass: a new leader pushes the old winner into third, which
			// holds the runner-up, and otherwise a team beating third replaces it.
			for(int c=0; c<gr.length; c++){

				if(winner == null || (gr[c] != winner && compareTeam(gr[c], winner))){

					if(winner == null){
						winner = third;
					}
					third = winner;
					winner = gr[c];
					continue;	
				}

				if(third == null || (gr[c] != third && compareTeam(gr[c], third))){

					third = gr[c];
					continue;	
				}
			}


			//ENSURES NO PLAYER MEETS EACH OTHER IN EARLY STAGES OF THE TOURNAMENT

			if(i % 2 == 0){

				// With eight groups this fills all 16 slots: group 0 winner in slot 0 meets group
				// 1 runner-up in slot 1, group 1 winner in slot 8 meets group 0 runner-up in slot
				// 9. Slots 0-7 and 8-15 feed different finalists, so group mates can only meet in
				// the final.
				eights[i] = winner;
				eights[i + 9] = third;

			}
			else{

				eights[i + 7] = winner;
				eights[i] = third;
			}
		}

		for(int i=0; i<eights.length; i+=2){

			eights[i].randomScore = MathUtil.randomRange(10*eights[i].level, 100) + 5*eights[i].level;
			eights[i + 1].randomScore = MathUtil.randomRange(10*eights[i+1].level, 100) + 5*eights[i+1].level;

			if(eights[i].id.equals(exclude)){

				eights[i].randomScore = 9999;
			}
			if(eights[i+1].id.equals(exclude)){

				eights[i+1].randomScore = 9999;
			}

			if(compareTeam(eights[i] , eights[i + 1])){

				quarter[i/2] = eights[i];
			}
			else{

				quarter[i/2] = eights[i + 1];
			}
		}


		for(int i=0; i<quarter.length; i+=2){

			quarter[i].randomScore = MathUtil.randomRange(10*quarter[i].level, 100) + 5*quarter[i].level;
			quarter[i + 1].randomScore = MathUtil.randomRange(10*quarter[i+1].level, 100) + 5*quarter[i+1].level;

			if(quarter[i].id.equals(exclude)){

				quarter[i].randomScore = 9999;
			}
			if(quarter[i+1].id.equals(exclude)){

				quarter[i+1].randomScore = 9999;
			}

			if(compareTeam(quarter[i] , quarter[i + 1])){

				semi[i/2] = quarter[i];
			}
			else{

				semi[i/2] = quarter[i + 1];
			}
		}


		for(int i=0; i<semi.length; i+=2){

			semi[i].randomScore = MathUtil.randomRange(10*semi[i].level, 100) + 5*semi[i].level;
			semi[i + 1].randomScore = MathUtil.randomRange(10*semi[i+1].level, 100) + 5*semi[i+1].level;

			if(semi[i].id.equals(exclude)){

				semi[i].randomScore = 9999;
			}
			if(semi[i+1].id.equals(exclude)){

				semi[i+1].randomScore = 9999;
			}

			if(compareTeam(semi[i] , semi[i + 1])){

				fin[i/2] = semi[i];
			}
			else{

				fin[i/2] = semi[i + 1];
			}
		}
	}

	/**
	 * True only when t1 scores higher, or scores the same with a higher level; a full tie returns
	 * false, so the second argument advances.
	 */
	private boolean compareTeam(Team t1, Team t2){

		if(t1.randomScore > t2.randomScore){
			return true;
		}
		else if(t1.randomScore == t2.randomScore){
			return t1.level > t2.level;
		}

		return false;
	}
}
