/*
 * Declares the callbacks a dictionary screen implements, so DictionaryPresenter can pass it parent
 * and child dictionary results, load failures and the feedback outcome.
 */
package com.rendanix.aoyuandata.ui.business.request;

import com.rendanix.aoyuandata.bean.property.DataDictionaryBean;

public class DictionaryContract {
    public interface View2 {

        void onDictionaryLoaded(DataDictionaryBean bean);

        void onChildDictionaryLoaded(DataDictionaryBean bean);

        void onDictionaryError();

        void onChildDictionaryError();

        void onFeedbackSubmitted();

        void onFeedbackError();
    }
}
