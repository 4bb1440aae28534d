// Stand-in for the Alba payment service that CardActivity calls (a billing service, not rebuilt):
// it makes card tokens, and answers every payment unpaid unless a test calls AlbaService.setApproved(true).
package ru.dorvotix.alba;

import java.util.UUID;

public class AlbaService {
	private static boolean approved = false;

	public static void setApproved(boolean value) {
		approved = value;
	}

	// A token for the card, or AlbaTemporaryError when its data can't be a card's.
	public String createCardToken(String number, String month, String year, String cvc) throws AlbaTemporaryError {
		if (!number.matches("\\d{13,19}") || !month.matches("0?[1-9]|1[0-2]") || !year.matches("\\d{2}|\\d{4}") || !cvc.matches("\\d{3,4}"))
			throw new AlbaTemporaryError("Неверные данные карты");
		return UUID.randomUUID().toString();
	}

	// The id of the payment of cost made with the token, or null when the service answers unpaid.
	public String initRecurrentPayment(String token, String cost, String email, RecurrentType type,
			RecurrentPeriodType period, CommissionMode commission, InitTestType test) {
		if (!approved) return null;
		return UUID.randomUUID().toString();
	}
}
