/*
 * Keeps a fixed table of four identity-document types, each a code with its display text, filled
 * once after injection. Callers get a copy of the table or look up the text for one code.
 */
package com.zennotec.susong51.mobile.cache;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.pojo.CardType;

import java.util.ArrayList;
import java.util.List;

/**
 * 证件类型缓存类，利用EBean来实现scope=SINGLETON的功能
 */
@EBean(scope = Scope.Singleton)
public class CardTypeCache {
    /**
     * Only initCardTypeList writes this list and the other methods just read it, so no lock is
     * taken.
     */
    private List<CardType> cardTypeList = new ArrayList<CardType>();

    @AfterInject
    void initCardTypeList(){
        cardTypeList.add(new CardType("GF2009_00015_1", "身份证"));
        cardTypeList.add(new CardType("GF2009_00015_2", "军官证"));
        cardTypeList.add(new CardType("GF2009_00015_7", "护照"));
        cardTypeList.add(new CardType("GF2009_00015_8", "组织机构代码"));
    }

    public List<CardType> getCardTypeList(){
        return new ArrayList<CardType>(cardTypeList);
    }

    /**
     * 根据影响传送报文中的证件类型， 获取对应的文本显示， 例如“GF2009_00015_1”对应“身份证”
     */
    public String getCardTypeTextByValue(String val) {
        // Returns the text of the first entry whose code equals val, or null when none does; for
        // example "GF2009_00015_3" matches no entry and gives null.
        String cardTypeText = null;
        for (CardType cardType : cardTypeList) {
            if (cardType.getValue().equals(val)) {
                cardTypeText = cardType.getText();
                break;
            }
        }
        return cardTypeText;
    }
}
