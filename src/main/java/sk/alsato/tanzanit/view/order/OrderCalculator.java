package sk.alsato.tanzanit.view.order;

import sk.alsato.tanzanit.controller.order.OrderFragment;
import sk.alsato.tanzanit.controller.order.OrderProductsFragment;
import sk.alsato.tanzanit.activity.ActivityRoute;
import sk.alsato.tanzanit.activity.ActivityTrip;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.util.NumberUtils;

/**
 * Order calculator - ceny a zlavy poloziek (balances) jednej skupiny objednavky podla modu skupiny.
 *
 * 1 Uplny balik                                applyBundlePack
 * 2 Fixna % zlava                              applyPercentDiscount
 * 3 Cena podla hladiny                         applyPriceLevel
 * 4 Zlava podla hodnoty                        applyValueDiscount
 * 5 Nasobna zlava podla množstva               applyBundleQuantity
 * 6 Cena podla množstva                        applyFlatAmount
 * 7 % zlava nastavena na skupine               applyPerItemDiscount
 * 9 % zlava podľa počtu položiek dokladu       applyPercentByCount
 */
public class OrderCalculator {

	// fields
	public OrderItem orderGroup;
	/**
	 * All four fields must be set before any method runs. Methods change orderGroup and the
	 * balances in place.
	 */
	public Order order;
	public OrderFragment ruleContext;
	public OrderProductsFragment discountService;



	/**
	 * Helper - check if the count of ordered balances reaches the minimum of the group. Balances of the group are counted,
	 * or balances of all order items if masterId is set.
	 * @return true if the minimum is reached
	 */
	public boolean isThresholdMet()
	{
		int count = 0;

		// minimum is set
		if (orderGroup.diffProduct > 0)
			// only balances of this group
			if (orderGroup.masterId == 0)
			{
				for (OrderBalance ob : order.balances)
					if (ob.campaignId == orderGroup.campaignId && ob.quantity > 0)
						count ++;
			}
			else
				// balances of all order items
				for (OrderItem oi : order.items)
				{
					// A balance is counted once for each order item whose orderId it matches.
					for (OrderBalance ob : order.balances)
						if (ob.campaignId == oi.campaignId && ob.quantity > 0)
							count++;
				}

		// With flags at 0 or below nothing is counted and 0 passes, so the group always applies.
		if (count >= orderGroup.diffProduct)
			return true;
		else
			return false;
	}


	/**
	 * Suma mnozstva prisluchajucich produktov v objednavke.
	 * @return sum of quantities
	 */
	public int countItems()
	{
		int count = 0;

		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId && ob.kind != 1)
				count += ob.quantity;

		return count;
	}


	/**
	 * Suma hodnoty prisluchajucich produktov v objednavke.
	 * @return sum of total prices
	 */
	public float sumAmount()
	{
		float sum = 0;

		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId)
			{
				// Side effect: every matching balance's totalPrice, kind 1 included, is added to
				// orderGroup.amount, while the returned sum leaves kind 1 out. Modes 2 and 3
				// rely on this to fill amount after recalculate has reset it to 0.
				orderGroup.amount += ob.totalPrice;

				if (ob.kind != 1)
					sum += ob.totalPrice;
			}

		return sum;
	}


	/**
	 * Rekalkulacia ceny polozky/vsetkych splnujucich vyznam grupy.
	 */
	public void recalculate()
	{
		// Mode methods accumulate the totals with +=, so they must start from zero. Modes missing
		// from the switch leave them at zero.
		orderGroup.amount = 0;
		orderGroup.amountCreditNote = 0;
		orderGroup.discount = 0;

		// set calculator
		switch (orderGroup.typeId)
		{
			case 1:
				applyBundlePack();
				break;
			case 2:
				applyPercentDiscount();
				break;
			case 3:
				applyPriceLevel();
				break;
			case 4:
				applyValueDiscount();
				break;
			case 5:
				applyBundleQuantity();
				break;
			case 6:
				applyFlatAmount();
				break;
			case 7:
				applyPerItemDiscount();
				break;
			case 9:
				applyPercentByCount();
				break;
		}

		boolean change = false;

		// surove compute per item
		double sum = 0;
		double net = 0;

		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId)
			{
				int filled = order.balances.getQuantity(ob.itemId, 1);

				// update only if the filled quantity grew
				if (ob.filledQuantity < filled)
				{
					ob.filledQuantity = filled;

					// percentage of filled items from total
					double perc = ob.filledQuantity > 0 ? NumberUtils.roundFloat((float) ob.filledQuantity / (float) (ob.quantity + ob.filledQuantity) * 100, 1) : 0;
					ob.filledPercent = perc;

					// update computing values
					if (ob.bonusQuantity >= 0 && ob.bonusQuantity < ob.filledQuantity)
						ob.bonusQuantity = ob.filledQuantity;

					if (ob.bonusLimit >= 0 && ob.bonusLimit < ob.filledQuantity)
						ob.bonusLimit = ob.filledQuantity;

					if (ob.discountPercent >= 0 && ob.discountPercent < perc)
						ob.discountPercent = perc;

					if (ob.fixedPercent >= 0 && ob.fixedPercent < perc)
						ob.fixedPercent = perc;

					// update result
					ob.totalPrice = NumberUtils.round((float)(ob.quantity + ob.filledQuantity) * ob.price, 2);
					ob.discountValue = NumberUtils.round((float)ob.filledQuantity * ob.price, 2);

					change = true;
				}

				// Unchanged balances are summed too, so the group totals below cover every balance
				// of the group.
				sum += ob.totalPrice;
				net += ob.discountValue;
			}

		// group totals only if some item changed
		if (change)
		{
			orderGroup.amount = sum;
			orderGroup.amountCreditNote = net;
			// Example: net 3.00 of sum 15.00 gives 20.0.
			orderGroup.discount = sum > 0 && net > 0 ? NumberUtils.round(net/sum*100, 1) : 0;
		}

	}


	/**
	 * rad 5 Nasobna zlava podla množstva
	 */
	public void applyBundleQuantity()
	{
		// is groups satisfied for applying?
		boolean apply = isThresholdMet();

		int bonusQuantity = 0;			// bonus items

		// quantity of group items
		int quantity = 0;

		if (apply)
		{
			// number of items in order
			for (OrderBalance ob : order.balances)
				if (ob.campaignId == orderGroup.campaignId && ob.kind != 1)
					quantity += ob.quantity;

			if (quantity > 0)
				while (true)
				{
					// last matching rule for the remaining quantity
					int limit = 0;			// package volume
					int limitPercent = 0;	// bonus per package

					boolean found = false;

					for (int i=0; i < ruleContext.orderTotals.size(); i++)
					{
						ActivityRoute ot = ruleContext.orderTotals.get(i);

						// Every rule that fits overwrites the earlier ones, so the last fitting
						// rule in table order wins, not the best one. Example: quantity 25 with
						// rules 10→2 then 6→1 gives 4 packages of 6, bonus 4, remainder 1, then
						// the loop stops.
						if (ot.kind == orderGroup.campaignId && ot.distance <= quantity)
						{
							limit = (int)ot.distance;
							limitPercent = (int)ot.cost;
							found = true;
						}
					}

					if (found)
						if (limitPercent > 0)
						{
							// mnozstvo balikov + bonusu
							float zz = (float)quantity / (float)limit;

							float top = (int)Math.floor(zz);
							bonusQuantity += limitPercent * top;

							// remainder
							quantity = (int)((float)quantity - (float)limit * top);
						}
						else
						{
							break;		// bez nastaveni
						}
					else
						break;		// nenajdene
				}
		}

		// apply on items
		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId)
			{
				// Only kind other than 1 with mode 3 gets the bonus, and each such balance
				// receives the whole group bonus, not a share of it.
				if (ob.kind != 1 && ob.mode == 3 && bonusQuantity > 0)			// basic group item
				{
					// check against total threshold (bonus limit)
					if (ob.bonusLimit >= 0 && ob.bonusLimit > bonusQuantity)
						ob.bonusLimit = bonusQuantity;

					// set; do not reduce by pre-set values
					ob.bonusQuantity = ob.bonusLimit >= 0 ? ob.bonusLimit : bonusQuantity;
					ob.discountPercent = ob.bonusQuantity > 0 ?  NumberUtils.roundFloat((float) ob.bonusQuantity / (float) (ob.quantity + ob.bonusQuantity) * 100, 1) : 0;
					ob.fixedPercent = -1;

					// compute price
					ob.totalPrice = NumberUtils.round((float)(ob.quantity + ob.bonusQuantity) * ob.price, 2);
					ob.discountValue = NumberUtils.round((float)ob.bonusQuantity * ob.price, 2);
				}
				else
				{
					ob.totalPrice = NumberUtils.round((float)ob.quantity * ob.price, 2);
					ob.discountValue = 0;
					ob.discountPercent = 0;
					ob.fixedPercent = -1;
					ob.bonusQuantity = 0;
					ob.bonusLimit = -1;
				}

				// round limits
				ob.applyRoundedClose();
				ob.applyRoundedOpen();

				// totals
				orderGroup.amount += ob.totalPrice;		// celkove celkom
				orderGroup.amountCreditNote += ob.discountValue;		// celkova ziskana zlava
			}

		// percentage
		orderGroup.discount = orderGroup.amount > 0 && orderGroup.amountCreditNote > 0 ? NumberUtils.round(orderGroup.amountCreditNote/orderGroup.amount*100, 1) : 0;
		// -1 clears the group preset percentage that modes 2, 7 and 9 read from discountUser.
		orderGroup.discountUser = -1;
	}


	/**
	 * rad 3 Cena podľa hladiny
	 */
	public void applyPriceLevel()
	{
		// is groups satisfied for applying?
		boolean apply = isThresholdMet();

		// Total amount
		float amount = sumAmount();

		// discount percentage with threshold condition
		float percent = 0;

		// calculate for factual information
		if (apply)
		{
			ActivityTrip dataPeer = null;
			{
				// Without a reference record perc stays 0, every rule of the group qualifies, and
				// the highest cost wins.
				int q = ruleContext.campaignFilter.indexOfPair(orderGroup.campaignId, ruleContext.order.registerLink.registerId);
				if (q >= 0)
					dataPeer = ruleContext.campaignFilter.get(q);
			}

			// najdi vyhrajuce nastavenie
			for (int i=0; i<ruleContext.orderTotals.size(); i++)
			{
				ActivityRoute ot = ruleContext.orderTotals.routeAt(i);
				if (ot.kind == orderGroup.campaignId)
				{
					// percentage of the amount above the reference value
					float perc = (float) (dataPeer != null ? (((double)amount - dataPeer.distance) / dataPeer.distance * 100) : 0);

					if (perc >= 0 && (dataPeer == null || ot.distance <= perc) && ot.cost > percent)			// step
						percent = (int)ot.cost;
				}
			}
		}


		// compute and set
		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId)
			{
				// apply percentage
				if (ob.kind != 1 && percent > 0)			// basic group item
				{
					// Example: quantity 4, price 12.50 and 10 % give 5.00.
					ob.discountValue = NumberUtils.round((float)ob.quantity * ob.price * percent / 100, 2);
					ob.discountPercent = percent;
				}
				else
				{
					ob.discountValue = 0;
					ob.discountPercent = 0;
				}

				ob.fixedPercent = -1;
				ob.bonusQuantity = 0;
				ob.bonusLimit = -1;

				// round limits
				ob.applyRoundedClose();
				ob.applyRoundedOpen();

				// summary
				orderGroup.amountCreditNote += ob.discountValue;
			}

		// percentage
		orderGroup.discount = percent;
		// amount is not summed here; sumAmount already filled it from the totalPrice values,
		// which this mode leaves unchanged.
		orderGroup.discountUser = -1;
	}


	/**
	 * rad 4 Zľava podľa hodnoty
	 */
	public void applyValueDiscount()
	{
		// is groups satisfied for applying?
		boolean apply = isThresholdMet();

		// Total amount of items from group
		float amount = 0;


		// discount percentage with threshold condition
		float percent = 0;


		if (apply)
		{
			// value of items in order
			for (OrderBalance ob : order.balances)
				if (ob.campaignId == orderGroup.campaignId && ob.kind != 1)			// basic group item
					amount += NumberUtils.round((float)ob.quantity * ob.price, 2);

			// find matching discount threshold
			for (int i=0; i < ruleContext.orderTotals.size(); i++)
			{
				ActivityRoute ot = ruleContext.orderTotals.get(i);
				if (ot.kind == orderGroup.campaignId)
					if (ot.distance <= amount && ot.cost > percent)
						percent = (int)ot.cost;
			}
		}


		// compute and set
		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId)
			{
				// calculate value with apply
				if (ob.kind != 1 && percent > 0)
				{
					// bonus quantity in this group item - percentage of quantity in this item
					int q = (int)Math.floor(((float) ob.quantity * percent / 100));

					ob.discountPercent = percent;
					// percentage conditions of discount %
					if (ob.fixedPercent >= 0)
					{
						// A set fixedPercent takes precedence over bonusLimit and is capped at the
						// percentage the threshold allows.
						if (ob.fixedPercent > percent)
							ob.fixedPercent = percent;	// closed normalized to maximum percentage within threshold;

						ob.bonusQuantity = (int)Math.floor((float) ob.quantity * ob.fixedPercent / 100.0);
						ob.bonusLimit = -1;			// reset
					}
					// bonus quantity cut off
					else
					if (ob.bonusLimit >= 0)
					{
						if (ob.bonusLimit > q)
							ob.bonusLimit = q;

						// The percentage is taken against quantity alone. Example: limit 2 of
						// quantity 25 gives 8.0.
						ob.discountPercent = ob.quantity > 0 ? NumberUtils.roundFloat((float) ob.bonusLimit / (float) ob.quantity * 100, 1) : 0;
						ob.fixedPercent = -1;
						ob.bonusQuantity = ob.bonusLimit;
					}
					else
						ob.bonusQuantity = q;

					// update result
					ob.totalPrice = NumberUtils.round((float)(ob.quantity + ob.bonusQuantity) * ob.price, 2);
					ob.discountValue = NumberUtils.round((float)ob.bonusQuantity * ob.price, 2);
				}
				else
				{
					ob.totalPrice = NumberUtils.round((float)ob.quantity * ob.price, 2);
					ob.discountValue = 0;
					ob.discountPercent = 0;
					ob.fixedPercent = -1;
					ob.bonusQuantity = 0;
					ob.bonusLimit = -1;
				}

				// round limits
				ob.applyRoundedClose();
				ob.applyRoundedOpen();

				// totals
				orderGroup.amount += ob.totalPrice;
				orderGroup.amountCreditNote += ob.discountValue;
			}

		// percentage
		orderGroup.discount = orderGroup.amount > 0 && orderGroup.amountCreditNote > 0 ? NumberUtils.round(orderGroup.amountCreditNote/orderGroup.amount*100, 1) : 0;
		orderGroup.discountUser = -1;

	}


	/**
	 * rad 1 Uplny balik
	 */
	public void applyBundlePack()
	{
		// is groups satisfied for applying?
		boolean apply = isThresholdMet();

		// compute and set
		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId)
			{
				// bulk bonus count units in items
				int bulk = 0;

				if (apply && ob.kind != 1)			// basic group item
				{
					int bigOnes = (int)ob.quantity;			// cast to int

					// hladanie najvyhodnejsieho uplneho balika
					while (true)
					{
						// najdi vyhrajuce nastavenie
						int limit = 0;			// package volume
						int bonus = 0;			// package bonus quantity items

						boolean found = false;

						for (int i=0; i < ruleContext.orderTotals.size(); i++)
						{
							ActivityRoute ot = ruleContext.orderTotals.get(i);

							// Unlike mode 5, bundles are counted per balance, and among rules
							// whose distance fits the remaining quantity the highest cost wins; on
							// equal cost the earlier rule stays. Example: quantity 13 with rules
							// 6→1 and 12→3 gives one package of 12, bulk 3, remainder 1, then the
							// loop stops.
							if (ot.kind == orderGroup.campaignId && ot.distance <= bigOnes)
								// highest bonus wins
								if (ot.cost > bonus)
								{
									limit = (int)ot.distance;
									bonus = (int)ot.cost;

									found = true;
								}
						}

						// najdeny bonus, pouzi ho na zvysok mnozstva
						if (found)
						{
							if (bonus > 0)
							{
								// mnozstvo balikov + bonusu
								float zz = (float)bigOnes / (float)limit;

								float top = (int)Math.floor(zz);
								bulk += bonus * top;

								// remainder
								bigOnes = (int)((float)bigOnes - (float)limit * top);
							}
							else
								break;		// bez nastaveni

						}
						else
							break;		// nenajdene


					}



				}

				if (bulk > 0)
				{
					ob.bonusQuantity = bulk;

					// preset limit caps the bonus, a lower preset limit is used instead
					if (ob.bonusLimit >= 0)
						if (ob.bonusLimit > bulk)
							ob.bonusLimit = bulk;
						else
							bulk = (int)ob.bonusLimit;

					// Example: quantity 12 with bulk 3 gives 1 - 12/15 = 20.0.
					ob.discountPercent = NumberUtils.roundFloat((1 - (float) ob.quantity / ((float)ob.quantity + bulk)) * 100, 1);
					ob.fixedPercent = -1;

					// update result
					ob.totalPrice = NumberUtils.round((float)(ob.quantity + (ob.bonusLimit >= 0 ? ob.bonusLimit : ob.bonusQuantity)) * ob.price, 2);
					ob.discountValue = NumberUtils.round((float)(ob.bonusLimit >= 0 ? ob.bonusLimit : ob.bonusQuantity) * ob.price, 2);
				}
				else
				{
					ob.totalPrice = NumberUtils.round((float)ob.quantity * ob.price, 2);
					ob.discountValue = 0;
					ob.discountPercent = 0;
					ob.fixedPercent = -1;
					ob.bonusQuantity = 0;
					ob.bonusLimit = -1;
				}

				// round limits
				ob.applyRoundedClose();
				ob.applyRoundedOpen();

				// totals
				orderGroup.amount += ob.totalPrice;
				orderGroup.amountCreditNote += ob.discountValue;
			}

		// percentage
		orderGroup.discount = orderGroup.amount > 0 && orderGroup.amountCreditNote > 0 ? NumberUtils.round(orderGroup.amountCreditNote/orderGroup.amount*100, 1) : 0;
		orderGroup.discountUser = -1;

	}






	/**
	 * rad 6 Cena podľa množstva
	 */
	public void applyFlatAmount()
	{

		// is groups satisfied for applying?
		boolean apply = isThresholdMet();


		// items count
		int count = 0;

		if (apply)
		{
			for (OrderBalance ob : order.balances)
				if (ob.campaignId == orderGroup.campaignId)
				{
					if (ob.kind != 1)			// basic group item
						NumberUtils.round((float)ob.quantity * ob.price, 2);

					// kind 1 quantities count here too. The rule table is not read in this mode,
					// and a bonus comes only from a preset bonusLimit.
					count += ob.quantity;
				}
		}


		// percentage to item
		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId)
			{
				if (ob.kind != 1 && count > 0)			// basic group item
				{
					// percentage
					ob.discountPercent = 0;
					ob.fixedPercent = -1;
					ob.bonusQuantity = 0;

					if (ob.bonusLimit >= 0)
					{
						// bonus from preset limit
						ob.discountPercent = ob.bonusLimit > 0 ? NumberUtils.roundFloat((float) ob.bonusLimit / (float) (ob.quantity + ob.bonusLimit) * 100, 1) : 0;
						ob.fixedPercent = -1;
						ob.bonusQuantity = ob.bonusLimit;
					}

					ob.totalPrice = NumberUtils.round((float) (ob.quantity + ob.bonusQuantity) * ob.price, 2);
					ob.discountValue = NumberUtils.round((float)ob.bonusQuantity * ob.price, 2);
				}
				else
				{
					ob.totalPrice = NumberUtils.round((float)ob.quantity * ob.price, 2);
					ob.discountValue = 0;
					ob.discountPercent = 0;
					ob.fixedPercent = -1;
					ob.bonusQuantity = 0;
					ob.bonusLimit = -1;
				}

				// round limits
				ob.applyRoundedClose();
				ob.applyRoundedOpen();

				// total
				orderGroup.amount += ob.totalPrice;
				orderGroup.amountCreditNote += ob.discountValue;
			}

		// percentage
		orderGroup.discount = orderGroup.amount > 0 && orderGroup.amountCreditNote > 0 ? NumberUtils.round(orderGroup.amountCreditNote/orderGroup.amount*100, 1) : 0;
		orderGroup.discountUser = -1;
	}


	/**
	 * rad 2 % Rabatt
	 */
	public void applyPercentDiscount()
	{
		// is groups satisfied for applying?
		boolean apply = isThresholdMet();

		// id of the last matching rule
		int code = 0;


		float amount = sumAmount();

		// discount percentage with threshold condition
		float percent = 0;

		if (apply)
		{
			// find matching discount threshold %
			for (int i=0; i < ruleContext.orderTotals.size(); i++)
			{
				ActivityRoute ot = ruleContext.orderTotals.get(i);
				if (ot.kind == orderGroup.campaignId)
					if (ot.distance <= amount && ot.cost > percent)
					{
						// Id of the highest-percent rule. It stays 0 when no rule matched and is
						// passed on as such.
						code = ot.id;

						// line max bracket of table
						percent = (int)ot.cost;
					}
			}
		}

		// maximal step from settings, save it as sale params
		orderGroup.discount = percent;

		// reset if 0 from payable limit or not being set
		if (percent > 0)
		{
			// preset group limit caps the percentage, a lower preset is used instead
			if (orderGroup.discountUser >= 0)
				if (orderGroup.discountUser > percent)
					orderGroup.discountUser = percent;
				else
					percent = (int)orderGroup.discountUser;
		}
		else
		{
			orderGroup.discount = 0;
			orderGroup.discountUser = -1;
		}



		// compute and set
		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId)
			{
				// apply percentage
				if (ob.kind != 1 && percent > 0)				// basic group item
				{
					ob.discountValue = NumberUtils.round((float)ob.quantity * ob.price * percent / 100, 2);
					ob.discountPercent = percent;
				}
				else
				{
					ob.discountValue = 0;
					ob.discountPercent = 0;
				}

				ob.fixedPercent = -1;
				ob.bonusQuantity = 0;
				ob.bonusLimit = -1;

				// round limits
				ob.applyRoundedClose();
				ob.applyRoundedOpen();

				// summary
				orderGroup.amountCreditNote += ob.discountValue;
			}


		discountService.applySurchargeCode(order, orderGroup.campaignId, code);

	}


	/**
	 * rad 9 % Zľava podľa počtu položiek dokladu
	 */
	public void applyPercentByCount()
	{
		// is groups satisfied for applying?
		boolean apply = isThresholdMet();

		// id of the last matching rule
		int code = 0;


		// percentage discount with threshold condition
		float percent = 0;

		if (apply)
		{
			// total quantities
			int quantity = countItems();

			// discount percentage with threshold condition
			for (int i=0; i < ruleContext.orderTotals.size(); i++)
			{
				ActivityRoute ot = ruleContext.orderTotals.get(i);
				if (ot.kind == orderGroup.campaignId)
					if (ot.distance <= quantity && ot.cost > percent)
					{
						// preserving rule code
						code = ot.id;

						// line max bracket of table
						percent = (int)ot.cost;
					}
			}
		}

		// maximal step from settings, save it as sale params
		orderGroup.discount = percent;

		// reset if 0 from payable limit or not being set
		if (percent > 0)
		{
			// preset group limit caps the percentage, a lower preset is used instead
			if (orderGroup.discountUser >= 0)
				if (orderGroup.discountUser > percent)
					orderGroup.discountUser = percent;
				else
					percent = (int)orderGroup.discountUser;
		}
		else
		{
			orderGroup.discount = 0;
			orderGroup.discountUser = -1;
		}

		// compute and set
		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId)
			{
				// apply percentage
				if (ob.kind != 1 && percent > 0)				// basic group item
				{
					ob.discountValue = NumberUtils.round((float)ob.quantity * ob.price * percent / 100, 2);
					ob.discountPercent = percent;
				}
				else
				{
					ob.discountValue = 0;
					ob.discountPercent = 0;
				}

				ob.fixedPercent = -1;
				ob.bonusQuantity = 0;
				ob.bonusLimit = -1;

				// round limits
				ob.applyRoundedClose();
				ob.applyRoundedOpen();

				// summary
				orderGroup.amount += ob.totalPrice;
				orderGroup.amountCreditNote += ob.discountValue;
			}


		discountService.applySurchargeCode(order, orderGroup.campaignId, code);

	}


	/**
	 * rad 7 % Zľava nastavena na skupine
	 */
	public void applyPerItemDiscount()
	{
		// is groups satisfied for applying?
		boolean apply = isThresholdMet();

		// This mode never reports a group percentage.
		orderGroup.discount = 0;


		// reset if not being applied
		if (!apply)
			orderGroup.discountUser = -1;


		// compute and set
		for (OrderBalance ob : order.balances)
			if (ob.campaignId == orderGroup.campaignId)
			{

				// apply percentage
				if (ob.kind != 1 && orderGroup.discountUser > 0)				// basic group item
				{
					ob.discountValue = NumberUtils.round((float)ob.quantity * ob.price * orderGroup.discountUser / 100, 2);
					ob.discountPercent = orderGroup.discountUser;
				}
				else
				{
					ob.discountValue = 0;
					ob.discountPercent = 0;
				}

				ob.fixedPercent = -1;
				ob.bonusQuantity = 0;
				ob.bonusLimit = -1;

				// round limits
				ob.applyRoundedClose();
				ob.applyRoundedOpen();

				// summary
				orderGroup.amount += ob.totalPrice;
				orderGroup.amountCreditNote += ob.discountValue;
			}
	}

}
