/*
 * Holds a saved payment card and maps its type to a class string: "cabcharge" for CABCHARGE, and
 * "credit" for any other type, including a null cardType.
 */
package com.landavo.api.ro;

import com.landavo.api.global.CardType;

import java.io.Serializable;

public class BccBaseCard implements Serializable {
  private static final long serialVersionUID = 10L;
  
  protected String CARD_CLASS_CABCHARGE = "cabcharge";
  protected String CARD_CLASS_CREDIT = "credit";
  public String cardId = "";
  public String cardNumber = "";
  public String cardName = "";
  public CardType cardType;

  public String getCardClass() {
    return (cardType == CardType.CABCHARGE) ? CARD_CLASS_CABCHARGE : CARD_CLASS_CREDIT;
  }
}
