// Stand-in for the vendor UI kit's index alphabet provider: the Latin alphabet A-Z, a 17-row compact form, and
// reductions to a given number of rows in which merged letters form one space-separated entry.
package ui.list;

import java.util.ArrayList;
import java.util.List;

public final class AlphabetProvider {
    private static final AlphabetProvider INSTANCE = new AlphabetProvider();

    private AlphabetProvider() {
    }

    public static AlphabetProvider getInstance() {
        return INSTANCE;
    }

    public List<String> getAlphabet() {
        List<String> letters = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            letters.add(String.valueOf(c));
        }
        return letters;
    }

    /** The alphabet in 17 rows (the index strip's compact level 18 counts the "#" row too). */
    public List<String> getCompactAlphabet() {
        return getAlphabetForLevel(18, getAlphabet());
    }

    /**
     * Reduces the letters to level - 1 rows (the "#" row makes the level): the letters are spread evenly over
     * the rows, and letters falling into one row are joined with spaces.
     */
    public List<String> getAlphabetForLevel(int level, List<String> letters) {
        int rows = Math.max(2, level - 1);
        if (letters.size() <= rows) {
            return new ArrayList<>(letters);
        }
        List<String> result = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            int from = row * letters.size() / rows;
            int to = (row + 1) * letters.size() / rows;
            result.add(String.join(" ", letters.subList(from, to)));
        }
        return result;
    }
}
