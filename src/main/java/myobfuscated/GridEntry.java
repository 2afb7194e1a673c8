package myobfuscated;

/** An icon of the discover tab's paged grid (anyway): the same fields as a list entry. */
public class GridEntry extends AppEntry {
}
