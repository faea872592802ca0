/*
 * Builds a team record from one comma-separated line, filling id, locked, round, roundpos, shirt1,
 * shirt2, skin and level from fields 0 to 7 in that order. Each field is trimmed first. Fields
 * past the eighth are ignored, and a field the line lacks keeps its default of null or 0.
 */
package com.talritia.penalty2020.items;

public class Team {
    public String id = null;
    public int locked = 0;
    public int round = 0;
    public int roundpos = 0;
    public int shirt1 = 0;
    public int shirt2 = 0;
    public int skin = 0;
    public int level = 0;
    /**
     * Not read from the line, so it stays 0 until assigned from outside.
     */
    public int randomScore = 0;

    public Team(String line) {

        // String.split drops trailing empty strings, so "A,1,," yields two fields and round onward
        // stay 0.
        String[] data = line.split(",");
        for (int i=0; i<data.length; i++) {
            if (i == 0) {
                this.id = data[i].trim();
            }
            if (i == 1) {
                // Integer.parseInt throws NumberFormatException on non-numeric text; " 1 " parses
                // to 1 after trim.
                this.locked = Integer.parseInt(data[i].trim());
            }
            if (i == 2) {
                this.round = Integer.parseInt(data[i].trim());
            }
            if (i == 3) {
                this.roundpos = Integer.parseInt(data[i].trim());
            }
            if (i == 4) {
                this.shirt1 = Integer.parseInt(data[i].trim());
            }
            if (i == 5) {
                this.shirt2 = Integer.parseInt(data[i].trim());
            }
            if (i == 6) {
                this.skin = Integer.parseInt(data[i].trim());
            }
            if (i == 7) {
                this.level = Integer.parseInt(data[i].trim());
            }
        }
    }
}
