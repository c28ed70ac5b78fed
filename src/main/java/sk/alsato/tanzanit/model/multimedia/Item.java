package sk.alsato.tanzanit.model.multimedia;

/**
 * Filter of MultimediaDao. A negative rank leaves the state unfiltered.
 */
public class Item extends sk.alsato.tanzanit.f.base.Item {

    public String name;

    public int rank = -1;

    public int kind;
}
