package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.model.base.Item;

public class Metric extends Item {


  public int countA;
  public int countB;
}
