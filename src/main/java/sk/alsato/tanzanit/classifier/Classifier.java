/*
 * Classifier entry plus a registry of int classifier ids and the table name each one maps to.
 * Instances carry ids, text, validity dates and the keys read by this package's comparators:
 * group, category and label, name, and priority. lookupTableName turns one of the static id
 * constants into a table name through a switch, and idText renders a positive id as text. The
 * constants and the switch must be kept in step, because an id without a case maps to null.
 */
package sk.alsato.tanzanit.classifier;

import sk.alsato.tanzanit.f.base.BaseRecord;

import java.util.Date;

public class Classifier extends BaseRecord {

    /**
     * Only positive ids count as real entries; idText and ClassifierList.joinIds both treat zero
     * or below as absent.
     */
    public int id;
    public int parentId;
    public String note;
    public String name;
    public String description;
    /**
     * Primary key of ClassifierPriorityComparator, sorted ascending, with name as the tie-break.
     */
    public int priority;
    public Date validFrom;
    public int flags;
    public Date validTo;
    public String alias;
    public String code;
    public float weight;
    public float ratio;
    /**
     * group, category and label are compared in that order by the full comparator; the code
     * comparator uses only the first two.
     */
    public String group;
    public String category;
    public String label;

    public int periodFrom;
    public int periodTo;

    /**
     * Accepts every instance; no field is checked.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * @return name of the table holding the classifier, or null for an unknown id
     */
    public static String lookupTableName(int classifierId) {
        // Each case label must be a distinct compile-time constant, so two ids sharing a value
        // cannot both appear here; an id without a case falls through to the null return.
        switch (classifierId) {
            case ClCountry:
                return "cl_Country";
            case ClRegion:
                return "cl_Region";
            case ClDistrict:
                return "cl_District";
            case ClCity:
                return "cl_City";
            case ClZip:
                return "cl_Zip";

            // Table names do not always follow the constant names: ClUserRole maps to cl_UserType
            // and ClUserType maps to cl_UserState.
            case ClUserRole:
                return "cl_UserType";
            case ClUserType:
                return "cl_UserState";
            case ClJobPosition:
                return "cl_JobPosition";
            case ClRegisterSpec:
                return "cl_RegisterSpec";
            case ClPersonSpec:
                return "cl_PersonSpec";
            case ClCustomerType:
                return "cl_CustomerType";
            case ClRegisterType:
                return "cl_RegisterType";
            case ClPersonType:
                return "cl_PersonType";
            case ClTitle:
                return "cl_Title";
            case ClMaritalStatus:
                return "cl_MaritalStatus";
            case ClGender:
                return "cl_Gender";

            case ClAddrType:
                return "cl_AddressType";
            case ClContValueType:
                return "cl_ContactValueType";

            case ClBankAccType:
                return "cl_BankAccountType";
            case ClBank:
                return "cl_Bank";
            case ClCurrency:
                return "cl_Currency";


            // ClTaskType reads from cl_ContactType.
            case ClTaskType:
                return "cl_ContactType";
            case ClCallType:
                return "cl_CallType";
            case ClCallSection:
                return "cl_CallSection";

            case ClOrderType:
                return "cl_OrderType";
            case ClOrderState:
                return "cl_OrderState";

            case ClOrderPersonType:
                return "cl_OrderPersonType";
            case ClCampaignType:
                return "cl_CampaignType";
            case ClCampaignProdType:
                return "cl_CampaignProductType";

            case ClEventType:
                return "cl_EventType";
            case ClEventState:
                return "cl_EventState";


            case ClTargetType:
                return "cl_TargetType";
            // ClSorter reads from cl_SortRegister.
            case ClSorter:
                return "cl_SortRegister";

            case ClAppType:
                return "cl_AppType";
            case ClAppModul:
                return "cl_AppModul";
            case ClAppFunc:
                return "cl_AppFunc";

            case ClAppRuleType:
                return "cl_AppRuleType";
            case ClAppRuleState:
                return "cl_AppRuleState";
            case ClAppPartType:
                return "cl_AppPartType";
            case ClAppField:
                return "cl_AppField";

            case ClAppDay:
                return "cl_Day";
            case ClAppLanguage:
                return "cl_Language";

            case ClProfileFldType:
                return "cl_ProfileType";
            case ClProfileAnswType:
                return "cl_ProfileAnswerType";

            case ClCampRangeType:
                return "cl_CampaignRangeType";

            // ClQuestionMode reads from cl_EnquiryType, just as ClProfileFldType above reads from
            // cl_ProfileType.
            case ClQuestionMode:
                return "cl_EnquiryType";

            case ClCampaignSubType:
                return "cl_CampaignSubType";
            case ClGroupType:
                return "cl_GroupType";


            // Ext classifiers
            case ClExtCallProductNote:
                // Cases in this group map to ccl_ tables instead of cl_ ones.
                return "ccl_CallProductNote";
            case ClExtCallProductLoc:
                return "ccl_CallProductLocation";
            case ClExtCallProductOwner:
                return "ccl_CallProductOwner";

            case ClOrderCompType:
                return "ccl_OrderCompensation";
            case ClOrderCompState:
                return "ccl_OrderCompensationState";

            case ClTargetValue:
                return "ccl_TargetValue";

            case ClExtQuestFeed:
                return "ccl_PromoFeedback";
            case ClExtQuestNext:
                return "ccl_PromoNextStep";

            case ClExtEventText:
                return "ccl_FieldText";

        }
        // Reached for any id without a case, including 0 and negative values, so a caller must
        // handle null before using the name.
        return null;
    }

    public String idText() {
        // Example: id 42 gives "42", while 0 or -3 gives null.
        return (id > 0 ) ? String.valueOf(id) : null;
    }

    /**
     * Values are grouped by topic rather than numeric order and leave gaps. A new constant needs a
     * value no other constant here uses, plus a matching case in lookupTableName; without that
     * case the lookup returns null.
     */
    public static final int ClCountry = 0x01;
    public static final int ClRegion = 0x02;
    public static final int ClDistrict = 0x03;
    public static final int ClCity = 0x04;
    public static final int ClZip = 0x05;

    public static final int ClUserType = 0x06;
    /**
     * Declared beside ClUserType but numbered well above it; lookupTableName maps it to
     * cl_UserType.
     */
    public static final int ClUserRole  = 0x2B;

    public static final int ClJobPosition = 0x07;

    public static final int ClRegisterSpec = 0x08;
    public static final int ClPersonSpec = 0x09;
    public static final int ClCustomerType = 0x0A;
    public static final int ClRegisterType = 0x0B;
    public static final int ClPersonType = 0x0C;
    public static final int ClTitle = 0x0D;
    public static final int ClMaritalStatus = 0x0E;
    public static final int ClGender = 0x0F;

    public static final int ClAddrType = 0x10;
    public static final int ClContValueType = 0x11;

    public static final int ClBankAccType = 0x12;
    public static final int ClBank = 0x13;
    public static final int ClCurrency = 0x14;

    public static final int ClTaskType = 0x15;
    public static final int ClCallType = 0x16;
    public static final int ClCallSection = 0x17;

    /**
     * ClOrderPersonType is listed with the order and campaign ids, but its value lies well above
     * theirs.
     */
    public static final int ClOrderType = 0x19;
    public static final int ClOrderState = 0x1A;
    public static final int ClOrderPersonType = 0x35;
    public static final int ClCampaignType = 0x1b;
    public static final int ClCampaignProdType = 0x1c;

    public static final int ClEventType = 0x1d;
    public static final int ClEventState = 0x1e;

    public static final int ClTargetType = 0x2c;
    public static final int ClSorter = 0x31;

    public static final int ClAppType = 0x1f;
    public static final int ClAppModul = 0x20;
    public static final int ClAppFunc = 0x21;
    public static final int ClAppRuleType = 0x38;
    public static final int ClAppRuleState = 0x39;
    public static final int ClAppPartType = 0x3a;
    public static final int ClAppField = 0x3b;

    public static final int ClAppDay = 0x24;
    public static final int ClAppLanguage = 0x25;

    public static final int ClProfileFldType = 0x32;
    public static final int ClProfileAnswType = 0x33;
    public static final int ClCampRangeType = 0x34;

    public static final int ClQuestionMode = 0x3c;

    public static final int ClCampaignSubType = 0x3f;
    public static final int ClGroupType = 0x40;

    // ext classifiers
    public static final int ClExtCallProductNote = 0xc8;
    public static final int ClExtCallProductLoc = 0xc9;
    public static final int ClExtCallProductOwner = 0xca;

    /**
     * The compensation and target-value ids continue the extension block and map to ccl_ tables,
     * although their names lack the Ext prefix.
     */
    public static final int ClOrderCompType = 0xcb;
    public static final int ClOrderCompState = 0xcc;

    public static final int ClTargetValue = 0xcd;
    public static final int ClExtQuestFeed = 0xce;       // Feedback
    public static final int ClExtQuestNext = 0xcf;       // next step

    /**
     * Values between ClExtQuestNext and this one have no constant here.
     */
    public static final int ClExtEventText = 0xd3;
}
