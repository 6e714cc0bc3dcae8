/*
 * Maps serializable protocol objects to integer ids and back, gated by a protocol version fixed
 * for each factory instance. Two static Hashtables hold the encoding direction, and the static
 * initializer fills both once. One is keyed by Class and holds the positive ids; the other is
 * keyed by named enum constants and holds the negative ids; each entry pairs the id with the
 * version from which it may be used. getIdByInstance reads these tables to encode an object, while
 * getInstanceById decodes with a hard-coded switch that builds a fresh object for a class id or
 * returns a shared constant for an enum id. Both reject a factory whose version exceeds
 * getHighestSupportedVersion, and the switch and the tables must be edited together so both
 * directions agree.
 */
package com.fenvetro.mobtr.api.io;

import com.fenvetro.gftmob.api.AccountTO;
import com.fenvetro.gftmob.api.AccountsRequestTO;
import com.fenvetro.gftmob.api.AccountsResponseTO;
import com.fenvetro.gftmob.api.AlarmSettingsRequestTO;
import com.fenvetro.gftmob.api.AlarmSettingsResponseTO;
import com.fenvetro.gftmob.api.AlarmSettingsTO;
import com.fenvetro.gftmob.api.AlarmTO;
import com.fenvetro.gftmob.api.AlarmsRequestTO;
import com.fenvetro.gftmob.api.AlarmsResponseTO;
import com.fenvetro.gftmob.api.AutoUpdateInfoTO;
import com.fenvetro.gftmob.api.ChangePasswordRequestTO;
import com.fenvetro.gftmob.api.ChangePasswordResponseTO;
import com.fenvetro.gftmob.api.ChartAggregationPeriodEnum;
import com.fenvetro.gftmob.api.ChartParametersWrapperTO;
import com.fenvetro.gftmob.api.ChartRangeEnum;
import com.fenvetro.gftmob.api.ChartRequestTO;
import com.fenvetro.gftmob.api.ChartResponseTO;
import com.fenvetro.gftmob.api.ConversionRatePerAccountTO;
import com.fenvetro.gftmob.api.ConversionRatesRequestTO;
import com.fenvetro.gftmob.api.ConversionRatesResponseTO;
import com.fenvetro.gftmob.api.InstrumentTO;
import com.fenvetro.gftmob.api.InstrumentTreeNodeTO;
import com.fenvetro.gftmob.api.InstrumentTreeRequestTO;
import com.fenvetro.gftmob.api.InstrumentTreeResponseTO;
import com.fenvetro.gftmob.api.InstrumentTypeTO;
import com.fenvetro.gftmob.api.InstrumentsRequestTO;
import com.fenvetro.gftmob.api.InstrumentsResponseTO;
import com.fenvetro.gftmob.api.LoginRequestTO;
import com.fenvetro.gftmob.api.LoginResponseTO;
import com.fenvetro.gftmob.api.LogoutRequestTO;
import com.fenvetro.gftmob.api.LogoutResponseTO;
import com.fenvetro.gftmob.api.NewsConfigurationRequestTO;
import com.fenvetro.gftmob.api.NewsConfigurationResponseTO;
import com.fenvetro.gftmob.api.NewsFeedTO;
import com.fenvetro.gftmob.api.NewsRequestTO;
import com.fenvetro.gftmob.api.NewsResponseTO;
import com.fenvetro.gftmob.api.NewsTO;
import com.fenvetro.gftmob.api.NotificationTO;
import com.fenvetro.gftmob.api.NotificationsRequestTO;
import com.fenvetro.gftmob.api.NotificationsResponseTO;
import com.fenvetro.gftmob.api.OptionDetailsTO;
import com.fenvetro.gftmob.api.OptionTypeEnum;
import com.fenvetro.gftmob.api.OrderActionTO;
import com.fenvetro.gftmob.api.OrderDetailsRequestTO;
import com.fenvetro.gftmob.api.OrderDetailsResponseTO;
import com.fenvetro.gftmob.api.OrderEditorRequestTO;
import com.fenvetro.gftmob.api.OrderEditorResponseTO;
import com.fenvetro.gftmob.api.OrderEditorTO;
import com.fenvetro.gftmob.api.OrderEditorTypeEnum;
import com.fenvetro.gftmob.api.OrderExecutionReportTO;
import com.fenvetro.gftmob.api.OrderExpirationTimeTO;
import com.fenvetro.gftmob.api.OrderParamsTO;
import com.fenvetro.gftmob.api.OrderStateEnum;
import com.fenvetro.gftmob.api.OrderTO;
import com.fenvetro.gftmob.api.OrderTemplateRequestTO;
import com.fenvetro.gftmob.api.OrderTemplateResponseTO;
import com.fenvetro.gftmob.api.OrderTypeEnum;
import com.fenvetro.gftmob.api.OrdersRequestTO;
import com.fenvetro.gftmob.api.OrdersResponseTO;
import com.fenvetro.gftmob.api.PositionTO;
import com.fenvetro.gftmob.api.PositionsRequestTO;
import com.fenvetro.gftmob.api.PositionsResponseTO;
import com.fenvetro.gftmob.api.QuoteDetailsChartDataTO;
import com.fenvetro.gftmob.api.QuoteDetailsChartRequestTO;
import com.fenvetro.gftmob.api.QuoteDetailsChartResponseTO;
import com.fenvetro.gftmob.api.QuoteTO;
import com.fenvetro.gftmob.api.QuotesRequestTO;
import com.fenvetro.gftmob.api.QuotesResponseTO;
import com.fenvetro.gftmob.api.StatementTO;
import com.fenvetro.gftmob.api.StudiesRequestTO;
import com.fenvetro.gftmob.api.StudiesResponseTO;
import com.fenvetro.gftmob.api.StudyCloudTO;
import com.fenvetro.gftmob.api.StudyDescTO;
import com.fenvetro.gftmob.api.StudyParameterRangeTO;
import com.fenvetro.gftmob.api.StudyParameterTO;
import com.fenvetro.gftmob.api.StudyPlotTO;
import com.fenvetro.gftmob.api.StudyTO;
import com.fenvetro.gftmob.api.SubscriptionRegionEnum;
import com.fenvetro.gftmob.api.SubscriptionRequestTO;
import com.fenvetro.gftmob.api.SubscriptionResponseTO;
import com.fenvetro.gftmob.api.UsRepRequestTO;
import com.fenvetro.gftmob.api.UsRepResponseTO;
import com.fenvetro.gftmob.api.UserPropertiesTO;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DecimalFieldEnum;
import com.fenvetro.mobtr.api.DecimalFieldMapTO;
import com.fenvetro.mobtr.api.DecimalFieldSetTO;
import com.fenvetro.mobtr.api.IntListTO;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.SortedListTO;
import com.fenvetro.mobtr.api.SortedListTODiff;
import com.fenvetro.mobtr.api.struct.EnumSetTO;
import com.fenvetro.mobtr.api.struct.EnumToDecimalMapTO;
import com.fenvetro.mobtr.api.struct.MapTO;
import com.fenvetro.mobtr.api.struct.MapTOEntry;
import com.fenvetro.mobtr.api.struct.SetTO;

import java.util.Hashtable;

/**
 * <p>
 * Factory for custom serializable classes.</p>
 * <p>
 * Every class and every enum instance is identified by a unique id: positive ids denote classes,
 * negative ids denote enum instances, i.e. OrderEditorTypeEnum.SINGLE has an id different
 * from OrderEditorTypeEnum.OCO.</p>
 * <p>
 * Each id is available only since the protocol version it was introduced in.</p>
 */
public class CustomClassFactory {

    /**
     * Class-to-IdInfo table that getIdByInstance consults after the enum-constant table. Lookup
     * uses object.getClass() exactly, so an instance of a subclass of a registered class finds
     * nothing here. Keys are the Class objects obtained through loadClass in the static
     * initializer, and ids run from 1 to 101. The table is written only during class
     * initialization and is only read afterwards.
     */
    private static final Hashtable ID_BY_CLASS    = new Hashtable();

    /**
     * Holders for the Class objects registered in ID_BY_CLASS, one per entry, declared in the same
     * order as the initializer statements. Each is package-private and starts null. The
     * initializer's ternary finds it null, calls loadClass with the fully qualified name and
     * stores the result, so each field ends up holding the class whose id the next argument names.
     * Within this class only the static initializer touches them.
     */
    static Class cachedAccountTOClass;

    static Class cachedAccountsRequestTOClass;

    static Class cachedAccountsResponseTOClass;

    static Class cachedAlarmSettingsRequestTOClass;

    static Class cachedAlarmSettingsResponseTOClass;

    static Class cachedAlarmSettingsTOClass;

    static Class cachedAlarmTOClass;

    static Class cachedAlarmsRequestTOClass;

    static Class cachedAlarmsResponseTOClass;

    static Class cachedInstrumentTOClass;

    static Class cachedInstrumentTypeTOClass;

    static Class cachedInstrumentsRequestTOClass;

    static Class cachedInstrumentsResponseTOClass;

    static Class cachedLoginRequestTOClass;

    static Class cachedLoginResponseTOClass;

    static Class cachedNewsRequestTOClass;

    static Class cachedNewsResponseTOClass;

    static Class cachedNewsTOClass;

    static Class cachedOrderEditorRequestTOClass;

    static Class cachedOrderEditorResponseTOClass;

    static Class cachedOrderEditorTOClass;

    /**
     * Class of OrderEditorTypeEnum, registered as id 22. It supplies the id for an instance of
     * that type only when ID_BY_INSTANCE yields no usable id for it.
     */
    static Class cachedOrderEditorTypeEnumClass;

    static Class cachedOrderExpirationTimeTOClass;

    static Class cachedOrderParamsTOClass;

    static Class cachedOrderTOClass;

    static Class cachedOrderTemplateRequestTOClass;

    static Class cachedOrderTemplateResponseTOClass;

    static Class cachedOrderTypeEnumClass;

    static Class cachedOrdersRequestTOClass;

    static Class cachedOrdersResponseTOClass;

    static Class cachedPositionTOClass;

    static Class cachedPositionsRequestTOClass;

    static Class cachedPositionsResponseTOClass;

    static Class cachedQuoteTOClass;

    static Class cachedQuotesRequestTOClass;

    static Class cachedQuotesResponseTOClass;

    static Class cachedSubscriptionRequestTOClass;

    static Class cachedSubscriptionResponseTOClass;

    /**
     * ChangeRequest is registered under id 39, which getInstanceById reports as abstract and
     * refuses to build. The class is still loaded and initialized when this factory initializes.
     */
    static Class cachedChangeRequestClass;

    static Class cachedDecimalFieldEnumClass;

    static Class cachedDecimalFieldMapTOClass;

    static Class cachedDecimalFieldSetTOClass;

    /**
     * DiffableObject, id 39's neighbour in kind: registered as 43 but refused by getInstanceById
     * as abstract.
     */
    static Class cachedDiffableObjectClass;

    static Class cachedIntListTOClass;

    static Class cachedListTOClass;

    /**
     * TransferObject, id 46, another entry that getInstanceById refuses as abstract.
     */
    static Class cachedTransferObjectClass;

    /**
     * UpdateResponse, id 47, the last abstract entry among the version-1 ids.
     */
    static Class cachedUpdateResponseClass;

    /**
     * OrderStateEnum class, id 48. Its starting version is 3, the first entry above version 1, so
     * factories at versions 1 or 2 cannot encode any OrderStateEnum object at all.
     */
    static Class cachedOrderStateEnumClass;

    static Class cachedLogoutRequestTOClass;

    static Class cachedLogoutResponseTOClass;

    /**
     * First of the chart and study types, ids 51 to 62, all of which start at version 11.
     */
    static Class cachedChartAggregationPeriodEnumClass;

    static Class cachedChartRangeEnumClass;

    static Class cachedChartRequestTOClass;

    static Class cachedChartResponseTOClass;

    static Class cachedStudiesRequestTOClass;

    static Class cachedStudiesResponseTOClass;

    static Class cachedStudyCloudTOClass;

    static Class cachedStudyDescTOClass;

    static Class cachedStudyParameterRangeTOClass;

    static Class cachedStudyParameterTOClass;

    static Class cachedStudyPlotTOClass;

    static Class cachedStudyTOClass;

    /**
     * Ids 63 to 66, the order action, details and execution-report types, start at version 17.
     */
    static Class cachedOrderActionTOClass;

    static Class cachedOrderDetailsRequestTOClass;

    static Class cachedOrderDetailsResponseTOClass;

    static Class cachedOrderExecutionReportTOClass;

    /**
     * Ids 67 and 68 start at version 21, the same version as the OptionTypeEnum constants.
     */
    static Class cachedOptionDetailsTOClass;

    static Class cachedOptionTypeEnumClass;

    /**
     * Ids 69 to 71, the instrument tree types, start at version 34.
     */
    static Class cachedInstrumentTreeNodeTOClass;

    static Class cachedInstrumentTreeRequestTOClass;

    static Class cachedInstrumentTreeResponseTOClass;

    /**
     * Ids 72 to 74, the notification types, start at version 35.
     */
    static Class cachedNotificationTOClass;

    static Class cachedNotificationsRequestTOClass;

    static Class cachedNotificationsResponseTOClass;

    /**
     * BaseEnum (75) and ComparableTransferObject (76) start at version 37 and are refused by
     * getInstanceById as abstract.
     */
    static Class cachedBaseEnumClass;

    static Class cachedComparableTransferObjectClass;

    static Class cachedSortedListTOClass;

    static Class cachedSortedListTODiffClass;

    /**
     * The four types held from here to 281 come from the struct package and take ids 79 to 83 at
     * version 37.
     */
    static Class cachedEnumSetTOClass;

    static Class cachedEnumToDecimalMapTOClass;

    static Class cachedMapTOClass;

    static Class cachedMapTOEntryClass;

    static Class cachedSetTOClass;

    /**
     * Ids 84 to 87, the chart-parameter and quote-details chart types, start at version 38.
     */
    static Class cachedChartParametersWrapperTOClass;

    static Class cachedQuoteDetailsChartDataTOClass;

    static Class cachedQuoteDetailsChartRequestTOClass;

    static Class cachedQuoteDetailsChartResponseTOClass;

    /**
     * AutoUpdateInfoTO, id 88, starts at version 40.
     */
    static Class cachedAutoUpdateInfoTOClass;

    /**
     * Ids 89 to 91, the news configuration and feed types, start at version 42.
     */
    static Class cachedNewsConfigurationRequestTOClass;

    static Class cachedNewsConfigurationResponseTOClass;

    static Class cachedNewsFeedTOClass;

    /**
     * UserPropertiesTO, id 92, starts at version 43.
     */
    static Class cachedUserPropertiesTOClass;

    /**
     * Ids 93 to 95, the conversion-rate types, start at version 46.
     */
    static Class cachedConversionRatePerAccountTOClass;

    static Class cachedConversionRatesRequestTOClass;

    static Class cachedConversionRatesResponseTOClass;

    /**
     * SubscriptionRegionEnum class, id 96, starts at version 47 like its constants.
     */
    static Class cachedSubscriptionRegionEnumClass;

    /**
     * Ids 97 to 99 start at version 49.
     */
    static Class cachedStatementTOClass;

    static Class cachedUsRepRequestTOClass;

    static Class cachedUsRepResponseTOClass;

    /**
     * Ids 100 and 101 start at version 51, the highest starting version in either table.
     */
    static Class cachedChangePasswordRequestTOClass;

    static Class cachedChangePasswordResponseTOClass;

    /**
     * Enum-constant-to-IdInfo table holding the negative ids -1 to -142. getIdByInstance consults
     * it before ID_BY_CLASS, and only for objects of the eight enum types named in its instanceof
     * chain. Keys are the constants themselves, so Hashtable finds an entry through the key's
     * hashCode and equals. Java runs static field initializers and static blocks in textual order,
     * so this table exists before the later static block fills it.
     */
    private static final Hashtable ID_BY_INSTANCE = new Hashtable();
    /**
     * Protocol version this factory encodes and decodes for. The constructor sets it and nothing
     * in this class reassigns it. Both lookup methods compare it with getHighestSupportedVersion
     * on every call, and getIdByInstance also compares it with each entry's starting version. It
     * belongs to one instance, while the two tables are shared by all instances.
     */
    private int                    protocolVer;

    /**
     * Accepts any int without checking it. A version above 53 builds fine but makes both lookup
     * methods throw IllegalArgumentException on every call. A version of 0 or below passes that
     * check. Every registered entry starts at version 1 or later, so getIdByInstance then throws
     * for every object, while getInstanceById still decodes every concrete id.
     */
    public CustomClassFactory(int currentProtocolVersion) {
        this.protocolVer = currentProtocolVersion;
    }

    /**
     * Returns the version given to the constructor unchanged, even when it exceeds
     * getHighestSupportedVersion.
     */
    public int getCurrentVersion() {
        return protocolVer;
    }

    /**
     * Decodes an id into an object. Positive ids yield a new instance of the matching class
     * through its no-argument constructor, so each call returns a distinct object. Negative ids
     * yield the shared static enum constant, which is the same object that keys ID_BY_INSTANCE.
     * Unlike getIdByInstance, this method never reads the starting versions: a factory at version
     * 1 still turns id 101 into a ChangePasswordResponseTO. Abstract ids, unknown ids and an
     * unsupported factory version all end in IllegalArgumentException.
     */
    public CustomSerializable getInstanceById(int id) throws IllegalArgumentException {
        // Rejects factories built for a newer protocol than these tables know. For example, with
        // protocolVer 54 and a highest version of 53, the test 54 > 53 throws before any id is
        // examined, while protocolVer 53 passes. The same guard opens getIdByInstance.
        if (protocolVer > getHighestSupportedVersion()) {
            throw new IllegalArgumentException("Version " + protocolVer + " is not supported");
        }

        CustomSerializable result;
        // Ids are dense: -142 to -1 for enum constants and 1 to 101 for classes, with 0 unused.
        // The default branch therefore catches 0, anything below -142 and anything above 101. Case
        // n here and IdInfo(n, ...) in the static initializer must name the same class or
        // constant, or an encode followed by a decode would yield a different type.
        switch (id) {
            // OrderEditorTypeEnum constants take -1 to -4. Within each block of enum ids the
            // constants are numbered in text order of their names. Returning the constant, rather
            // than a new OrderEditorTypeEnum, keeps decode and encode symmetric: OCO decodes from
            // -1 and encodes back to -1.
            case -1:
                result = OrderEditorTypeEnum.OCO;
                break;
            case -2:
                result = OrderEditorTypeEnum.PNC;
                break;
            case -3:
                result = OrderEditorTypeEnum.SINGLE;
                break;
            case -4:
                result = OrderEditorTypeEnum.UNDEFINED;
                break;
            // OrderTypeEnum constants take -5 to -12, from CLOSE through UNDEFINED.
            case -5:
                result = OrderTypeEnum.CLOSE;
                break;
            case -6:
                result = OrderTypeEnum.DDL;
                break;
            case -7:
                result = OrderTypeEnum.LIMIT;
                break;
            case -8:
                result = OrderTypeEnum.LMTOCO;
                break;
            case -9:
                result = OrderTypeEnum.MARKET;
                break;
            case -10:
                result = OrderTypeEnum.STOP;
                break;
            case -11:
                result = OrderTypeEnum.STPOCO;
                break;
            case -12:
                result = OrderTypeEnum.UNDEFINED;
                break;
            // First block of DecimalFieldEnum constants, -13 to -48, which is 36 constants.
            // DecimalFieldEnum appears in three separate blocks (-13 to -48, -110 to -126 and -132
            // to -134), each in name order within itself.
            case -13:
                result = DecimalFieldEnum.ASK;
                break;
            case -14:
                result = DecimalFieldEnum.ASK_SIZE;
                break;
            case -15:
                result = DecimalFieldEnum.BID;
                break;
            case -16:
                result = DecimalFieldEnum.BID_SIZE;
                break;
            case -17:
                result = DecimalFieldEnum.CASH;
                break;
            case -18:
                result = DecimalFieldEnum.CLOSE;
                break;
            case -19:
                result = DecimalFieldEnum.DELTA;
                break;
            case -20:
                result = DecimalFieldEnum.DOLLARS_TO_LIQ;
                break;
            case -21:
                result = DecimalFieldEnum.DTBP;
                break;
            case -22:
                result = DecimalFieldEnum.EQUITY;
                break;
            case -23:
                result = DecimalFieldEnum.GAMMA;
                break;
            case -24:
                result = DecimalFieldEnum.HIGH;
                break;
            case -25:
                result = DecimalFieldEnum.LAST;
                break;
            case -26:
                result = DecimalFieldEnum.LAST_SIZE;
                break;
            case -27:
                result = DecimalFieldEnum.LOW;
                break;
            case -28:
                result = DecimalFieldEnum.MARGIN;
                break;
            case -29:
                result = DecimalFieldEnum.MARK;
                break;
            case -30:
                result = DecimalFieldEnum.NET;
                break;
            case -31:
                result = DecimalFieldEnum.NET_LIQ;
                break;
            case -32:
                result = DecimalFieldEnum.OPEN;
                break;
            case -33:
                result = DecimalFieldEnum.OPEN_INT;
                break;
            case -34:
                result = DecimalFieldEnum.OPEN_PRICE;
                break;
            case -35:
                result = DecimalFieldEnum.OPTION_BP;
                break;
            case -36:
                result = DecimalFieldEnum.OPTION_VOLUME_INDEX;
                break;
            case -37:
                result = DecimalFieldEnum.PL_DAY;
                break;
            case -38:
                result = DecimalFieldEnum.PL_OPEN;
                break;
            case -39:
                result = DecimalFieldEnum.PL_YTD;
                break;
            case -40:
                result = DecimalFieldEnum.PUT_CALL_RATIO;
                break;
            case -41:
                result = DecimalFieldEnum.QUANTITY;
                break;
            case -42:
                result = DecimalFieldEnum.RHO;
                break;
            case -43:
                result = DecimalFieldEnum.SHARES;
                break;
            case -44:
                result = DecimalFieldEnum.STOCK_BP;
                break;
            case -45:
                result = DecimalFieldEnum.THETA;
                break;
            case -46:
                result = DecimalFieldEnum.VEGA;
                break;
            case -47:
                result = DecimalFieldEnum.VOLATILITY_INDEX;
                break;
            case -48:
                result = DecimalFieldEnum.VOLUME;
                break;
            // OrderStateEnum constants take -49 to -65, which is 17 constants. These decode at any
            // supported version, but encoding them requires a factory at version 3 or later.
            case -49:
                result = OrderStateEnum.CANCELED;
                break;
            case -50:
                result = OrderStateEnum.CONTINGENT;
                break;
            case -51:
                result = OrderStateEnum.DELETED;
                break;
            case -52:
                result = OrderStateEnum.FILLED;
                break;
            case -53:
                result = OrderStateEnum.FINISHED;
                break;
            case -54:
                result = OrderStateEnum.INVALID;
                break;
            case -55:
                result = OrderStateEnum.PARTIALLY_FILLED;
                break;
            case -56:
                result = OrderStateEnum.PENDING;
                break;
            case -57:
                result = OrderStateEnum.READY;
                break;
            case -58:
                result = OrderStateEnum.REJECTED;
                break;
            case -59:
                result = OrderStateEnum.REPLACED;
                break;
            case -60:
                result = OrderStateEnum.REQUOTED;
                break;
            case -61:
                result = OrderStateEnum.SENT;
                break;
            case -62:
                result = OrderStateEnum.STUB;
                break;
            case -63:
                result = OrderStateEnum.UNDEFINED;
                break;
            case -64:
                result = OrderStateEnum.VALIDATED;
                break;
            case -65:
                result = OrderStateEnum.WORKING;
                break;
            // ChartAggregationPeriodEnum constants take -66 to -87, which is 22 constants. Because
            // the numbering follows name text, MIN10 (-72) comes before MIN2 (-74), so the ids do
            // not track the length of the period.
            case  -66:
                result = ChartAggregationPeriodEnum.DAY;
                break;
            case  -67:
                result = ChartAggregationPeriodEnum.HOUR1;
                break;
            case  -68:
                result = ChartAggregationPeriodEnum.HOUR2;
                break;
            case  -69:
                result = ChartAggregationPeriodEnum.HOUR4;
                break;
            case  -70:
                result = ChartAggregationPeriodEnum.HOUR8;
                break;
            case  -71:
                result = ChartAggregationPeriodEnum.MIN1;
                break;
            case  -72:
                result = ChartAggregationPeriodEnum.MIN10;
                break;
            case  -73:
                result = ChartAggregationPeriodEnum.MIN15;
                break;
            case  -74:
                result = ChartAggregationPeriodEnum.MIN2;
                break;
            case  -75:
                result = ChartAggregationPeriodEnum.MIN20;
                break;
            case  -76:
                result = ChartAggregationPeriodEnum.MIN25;
                break;
            case  -77:
                result = ChartAggregationPeriodEnum.MIN3;
                break;
            case  -78:
                result = ChartAggregationPeriodEnum.MIN30;
                break;
            case  -79:
                result = ChartAggregationPeriodEnum.MIN35;
                break;
            case  -80:
                result = ChartAggregationPeriodEnum.MIN4;
                break;
            case  -81:
                result = ChartAggregationPeriodEnum.MIN40;
                break;
            case  -82:
                result = ChartAggregationPeriodEnum.MIN45;
                break;
            case  -83:
                result = ChartAggregationPeriodEnum.MIN5;
                break;
            case  -84:
                result = ChartAggregationPeriodEnum.MIN50;
                break;
            case  -85:
                result = ChartAggregationPeriodEnum.MIN55;
                break;
            case  -86:
                result = ChartAggregationPeriodEnum.MONTH;
                break;
            case  -87:
                result = ChartAggregationPeriodEnum.WEEK;
                break;
         
            // ChartRangeEnum constants take -88 to -109, which is 22 constants, again in name text
            // order: DAY10 (-89) sits before DAY2 (-91).
            case  -88:
                result = ChartRangeEnum.DAY1;
                break;
            case  -89:
                result = ChartRangeEnum.DAY10;
                break;
            case  -90:
                result = ChartRangeEnum.DAY15;
                break;
            case  -91:
                result = ChartRangeEnum.DAY2;
                break;
            case  -92:
                result = ChartRangeEnum.DAY20;
                break;
            case  -93:
                result = ChartRangeEnum.DAY3;
                break;
            case  -94:
                result = ChartRangeEnum.DAY4;
                break;
            case  -95:
                result = ChartRangeEnum.DAY5;
                break;
            case  -96:
                result = ChartRangeEnum.MONTH1;
                break;
            case  -97:
                result = ChartRangeEnum.MONTH3;
                break;
            case  -98:
                result = ChartRangeEnum.MONTH6;
                break;
            case  -99:
                result = ChartRangeEnum.MONTH9;
                break;
            case -100:
                result = ChartRangeEnum.TODAY;
                break;
            case -101:
                result = ChartRangeEnum.YEAR1;
                break;
            case -102:
                result = ChartRangeEnum.YEAR10;
                break;
            case -103:
                result = ChartRangeEnum.YEAR15;
                break;
            case -104:
                result = ChartRangeEnum.YEAR2;
                break;
            case -105:
                result = ChartRangeEnum.YEAR20;
                break;
            case -106:
                result = ChartRangeEnum.YEAR3;
                break;
            case -107:
                result = ChartRangeEnum.YEAR4;
                break;
            case -108:
                result = ChartRangeEnum.YEAR5;
                break;
            case -109:
                result = ChartRangeEnum.YTD;
                break;
            // Second DecimalFieldEnum block, -110 to -126, which is 17 constants. ID_BY_INSTANCE
            // registers them at version 1, like the first block.
            case -110:
                result = DecimalFieldEnum.BACK_VOLATILITY;
                break;
            case -111:
                result = DecimalFieldEnum.BETA;
                break;
            case -112:
                result = DecimalFieldEnum.BP_EFFECT;
                break;
            case -113:
                result = DecimalFieldEnum.CALL_VOLUME_INDEX;
                break;
            case -114:
                result = DecimalFieldEnum.EPS;
                break;
            case -115:
                result = DecimalFieldEnum.FRONT_VOLATILITY;
                break;
            case -116:
                result = DecimalFieldEnum.HIGH52;
                break;
            case -117:
                result = DecimalFieldEnum.LOW52;
                break;
            case -118:
                result = DecimalFieldEnum.MARKET_CAP;
                break;
            case -119:
                result = DecimalFieldEnum.NET_CHANGE_PERCENT;
                break;
            case -120:
                result = DecimalFieldEnum.PE;
                break;
            case -121:
                result = DecimalFieldEnum.PLANNED_BUY;
                break;
            case -122:
                result = DecimalFieldEnum.PLANNED_SELL;
                break;
            case -123:
                result = DecimalFieldEnum.PUT_VOLUME_INDEX;
                break;
            case -124:
                result = DecimalFieldEnum.VOLATILITY_DIFFERENCE;
                break;
            case -125:
                result = DecimalFieldEnum.VWAP;
                break;
            case -126:
                result = DecimalFieldEnum.YIELD;
                break;
            // OptionTypeEnum constants take -127 to -131 and are encodable from version 21.
            case -127:
                result = OptionTypeEnum.BARRIER_IN;
                break;
            case -128:
                result = OptionTypeEnum.BARRIER_OUT;
                break;
            case -129:
                result = OptionTypeEnum.CALL;
                break;
            case -130:
                result = OptionTypeEnum.PUT;
                break;
            case -131:
                result = OptionTypeEnum.UNDEFINED;
                break;
            // Third DecimalFieldEnum block, -132 to -134, also registered at version 1.
            case -132:
                result = DecimalFieldEnum.FPL;
                break;
            case -133:
                result = DecimalFieldEnum.ITM;
                break;
            case -134:
                result = DecimalFieldEnum.UPL;
                break;
            // SubscriptionRegionEnum constants take -135 to -142, the lowest ids in use, and are
            // encodable from version 47.
            case -135:
                result = SubscriptionRegionEnum.AMERICAS;
                break;
            case -136:
                result = SubscriptionRegionEnum.ASIA;
                break;
            case -137:
                result = SubscriptionRegionEnum.AUSTRALIA;
                break;
            case -138:
                result = SubscriptionRegionEnum.EUROPE;
                break;
            case -139:
                result = SubscriptionRegionEnum.JAPAN;
                break;
            case -140:
                result = SubscriptionRegionEnum.MIDDLE_EAST;
                break;
            case -141:
                result = SubscriptionRegionEnum.NO_REGION;
                break;
            case -142:
                result = SubscriptionRegionEnum.UNDEFINED;
                break;
            // Positive ids begin here. They follow the statement order of the ID_BY_CLASS
            // initializer, and ids 1 to 47 all start at version 1.
            case 1:
                result = new AccountTO();
                break;
            case 2:
                result = new AccountsRequestTO();
                break;
            case 3:
                result = new AccountsResponseTO();
                break;
            case 4:
                result = new AlarmSettingsRequestTO();
                break;
            case 5:
                result = new AlarmSettingsResponseTO();
                break;
            case 6:
                result = new AlarmSettingsTO();
                break;
            case 7:
                result = new AlarmTO();
                break;
            case 8:
                result = new AlarmsRequestTO();
                break;
            case 9:
                result = new AlarmsResponseTO();
                break;
            case 10:
                result = new InstrumentTO();
                break;
            case 11:
                result = new InstrumentTypeTO();
                break;
            case 12:
                result = new InstrumentsRequestTO();
                break;
            case 13:
                result = new InstrumentsResponseTO();
                break;
            case 14:
                result = new LoginRequestTO();
                break;
            case 15:
                result = new LoginResponseTO();
                break;
            case 16:
                result = new NewsRequestTO();
                break;
            case 17:
                result = new NewsResponseTO();
                break;
            case 18:
                result = new NewsTO();
                break;
            case 19:
                result = new OrderEditorRequestTO();
                break;
            case 20:
                result = new OrderEditorResponseTO();
                break;
            case 21:
                result = new OrderEditorTO();
                break;
            // A class id for an enum type builds a new OrderEditorTypeEnum rather than returning
            // one of its constants. The new object is not the same object as any ID_BY_INSTANCE
            // key, so on encoding it matches a constant entry only if its equals says so;
            // otherwise it encodes back to 22. The same holds for ids 28, 40, 48, 51, 52, 68 and
            // 96.
            case 22:
                result = new OrderEditorTypeEnum();
                break;
            case 23:
                result = new OrderExpirationTimeTO();
                break;
            case 24:
                result = new OrderParamsTO();
                break;
            case 25:
                result = new OrderTO();
                break;
            case 26:
                result = new OrderTemplateRequestTO();
                break;
            case 27:
                result = new OrderTemplateResponseTO();
                break;
            case 28:
                result = new OrderTypeEnum();
                break;
            case 29:
                result = new OrdersRequestTO();
                break;
            case 30:
                result = new OrdersResponseTO();
                break;
            case 31:
                result = new PositionTO();
                break;
            case 32:
                result = new PositionsRequestTO();
                break;
            case 33:
                result = new PositionsResponseTO();
                break;
            case 34:
                result = new QuoteTO();
                break;
            case 35:
                result = new QuotesRequestTO();
                break;
            case 36:
                result = new QuotesResponseTO();
                break;
            case 37:
                result = new SubscriptionRequestTO();
                break;
            case 38:
                result = new SubscriptionResponseTO();
                break;
            // Ids 39, 43, 46, 47, 75 and 76 name types that have entries in ID_BY_CLASS but that
            // this switch will not construct. Each such case throws IllegalArgumentException
            // carrying the class name and id, so input carrying one of these ids fails here
            // instead of yielding an object.
            case 39:
                throw new IllegalArgumentException(
                        "com.fenvetro.mobtr.api.ChangeRequest(#39) is abstract");
            case 40:
                result = new DecimalFieldEnum();
                break;
            case 41:
                result = new DecimalFieldMapTO();
                break;
            case 42:
                result = new DecimalFieldSetTO();
                break;
            // Same refusal as id 39, here for DiffableObject.
            case 43:
                throw new IllegalArgumentException(
                        "com.fenvetro.mobtr.api.DiffableObject(#43) is abstract");
            case 44:
                result = new IntListTO();
                break;
            case 45:
                result = new ListTO();
                break;
            case 46:
                throw new IllegalArgumentException(
                		"com.fenvetro.mobtr.api.TransferObject(#46) is abstract");
            case 47:
                throw new IllegalArgumentException(
                		"com.fenvetro.mobtr.api.UpdateResponse(#47) is abstract");
            // New OrderStateEnum instance for the class id 48, distinct from the constants -49 to
            // -65.
            case 48:
                result = new OrderStateEnum();
                break;
            case 49:
                result = new LogoutRequestTO();
                break;
            case 50:
                result = new LogoutResponseTO();
                break;
            case 51:
                result = new ChartAggregationPeriodEnum();
                break;
            case 52:
                result = new ChartRangeEnum();
                break;
            case 53:
                result = new ChartRequestTO();
                break;
            case 54:
                result = new ChartResponseTO();
                break;
            case 55:
                result = new StudiesRequestTO();
                break;
            case 56:
                result = new StudiesResponseTO();
                break;
            case 57:
                result = new StudyCloudTO();
                break;
            case 58:
                result = new StudyDescTO();
                break;
            case 59:
                result = new StudyParameterRangeTO();
                break;
            case 60:
                result = new StudyParameterTO();
                break;
            case 61:
                result = new StudyPlotTO();
                break;
            case 62:
                result = new StudyTO();
                break;
            case 63:
                result = new OrderActionTO();
                break;
            case 64:
                result = new OrderDetailsRequestTO();
                break;
            case 65:
                result = new OrderDetailsResponseTO();
                break;
            case 66:
                result = new OrderExecutionReportTO();
                break;
            case 67:
                result = new OptionDetailsTO();
                break;
            case 68:
                result = new OptionTypeEnum();
                break;
            case 69:
                result = new InstrumentTreeNodeTO();
                break;
            case 70:
                result = new InstrumentTreeRequestTO();
                break;
            case 71:
                result = new InstrumentTreeResponseTO();
                break;
           case 72:
                result = new NotificationTO();
                break;
            case 73:
                result = new NotificationsRequestTO();
                break;
            case 74:
                result = new NotificationsResponseTO();
                break;
            // Ids 75 and 76 are refused like id 39, even though they start at version 37 rather
            // than 1.
            case 75:
                throw new IllegalArgumentException(
                		"com.fenvetro.mobtr.api.BaseEnum(#75) is abstract");
            case 76:
                throw new IllegalArgumentException(
                		"com.fenvetro.mobtr.api.ComparableTransferObject(#76) is abstract");
            // Ids 77 and 78 are the sorted-list types from the mobtr api package, encodable from
            // version 37.
            case 77:
                result = new SortedListTO();
                break;
            case 78:
                result = new SortedListTODiff();
                break;
            // Ids 79 to 83 build the struct-package collection types.
            case 79:
                result = new EnumSetTO();
                break;
            case 80:
                result = new EnumToDecimalMapTO();
                break;
            case 81:
                result = new MapTO();
                break;
            case 82:
                result = new MapTOEntry();
                break;
            case 83:
                result = new SetTO();
                break;
            // Ids 84 to 87 build the chart-parameter and quote-details chart types.
            case 84:
                result = new ChartParametersWrapperTO();
                break;
            case 85:
                result = new QuoteDetailsChartDataTO();
                break;
            case 86:
                result = new QuoteDetailsChartRequestTO();
                break;
            case 87:
                result = new QuoteDetailsChartResponseTO();
                break;
            // Id 88 builds AutoUpdateInfoTO, which is encodable from version 40.
            case 88:
                result = new AutoUpdateInfoTO();
                break;
            case 89: 
            	result = new NewsConfigurationRequestTO();
            	break;
            case 90: 
            	result = new NewsConfigurationResponseTO();
            	break;
            case 91: 
            	result = new NewsFeedTO();
            	break;
            case 92: 
            	result = new UserPropertiesTO();
            	break;
            case 93:
                result = new ConversionRatePerAccountTO();
                break;
            case 94:
                result = new ConversionRatesRequestTO();
                break;
            case 95:
                result = new ConversionRatesResponseTO();
                break;
            // Class id for SubscriptionRegionEnum. As with id 22, the result is a new instance and
            // not one of the constants -135 to -142.
            case 96:
                result = new SubscriptionRegionEnum();
                break;
            case 97:
                result = new StatementTO();
                break;
            case 98:
                result = new UsRepRequestTO();
                break;
            case 99:
                result = new UsRepResponseTO();
                break;
            // Ids 100 and 101 are the highest class ids. Any id above 101 reaches the default
            // branch.
            case 100:
                result = new ChangePasswordRequestTO();
                break;
            case 101:
            	result = new ChangePasswordResponseTO();
            	break;
            // Catches 0 and every id outside -142..101. The message carries the id but not the
            // factory version, unlike the encoding error.
            default:
                throw new IllegalArgumentException("Unknown id: " + id);
        }

        // Every case either assigns result and breaks or throws. Java's definite-assignment rule
        // enforces this, so result is always set when this line is reached.
        return result;
    }

    /**
     * Resolves a fully qualified name with Class.forName, which also initializes the named class
     * and runs its static initializer. Within this class it is called only from the static
     * initializer, and a static initializer cannot throw a checked exception, so
     * ClassNotFoundException is rethrown as NoClassDefFoundError with the same message. Because
     * that is an Error, it leaves class initialization unwrapped, and CustomClassFactory becomes
     * unusable: later uses of it fail with NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only the message of the original exception is kept; its stack trace and cause are
            // not attached.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Encodes an object as an id valid for this factory's version. It tries the negative constant
     * id first for the eight enum types, then the positive class id of object.getClass(). An entry
     * from either table counts only if its starting version is positive and not above protocolVer.
     * A null object skips the enum check, since instanceof is false for null, and then throws
     * NullPointerException at getClass() rather than IllegalArgumentException.
     */
    public int getIdByInstance(CustomSerializable object) throws IllegalArgumentException {
        // Same upper-bound guard as in getInstanceById. It runs before any table lookup, so a
        // version above 53 fails even for objects that every version knows.
        if (protocolVer > getHighestSupportedVersion()) {
            throw new IllegalArgumentException("Version " + protocolVer + " is not supported");
        }

        // These eight types are exactly the ones whose constants ID_BY_INSTANCE holds. If
        // constants of a further type were added to that table but not to this chain, they would
        // still encode by class id only. All other objects skip straight to the class lookup.
        if (object instanceof OrderEditorTypeEnum ||
                object instanceof OrderTypeEnum ||
                object instanceof DecimalFieldEnum ||
                object instanceof OrderStateEnum ||
                object instanceof ChartAggregationPeriodEnum ||
                object instanceof ChartRangeEnum ||
                object instanceof OptionTypeEnum||
                object instanceof SubscriptionRegionEnum
        ) {
            // The Hashtable lookup uses the object's hashCode and equals. An OrderTypeEnum built
            // by getInstanceById(28) therefore finds an entry only if those methods make it equal
            // to one of the registered constants.
            IdInfo idInfo = (IdInfo) ID_BY_INSTANCE.get(object);
            // A found entry is used only when versionSince is positive and protocolVer has reached
            // it. For example, OptionTypeEnum.CALL is IdInfo(-129, 21), so version 21 returns
            // -129. At version 20 this test fails and control falls through to the class entry
            // IdInfo(68, 21), which also fails, ending in the exception below.
            if (idInfo != null && idInfo.versionSince > 0 && protocolVer >= idInfo.versionSince) {
                return idInfo.id;
            }
        }

        // Reached for every non-enum object and for enum objects with no usable constant id. The
        // lookup is by exact runtime class, so an instance of an unregistered subclass of
        // AccountTO fails even though AccountTO is registered. For an enum type this yields the
        // class id: an OrderStateEnum instance that matches no constant encodes as 48 from version
        // 3 on.
        IdInfo idInfo = (IdInfo) ID_BY_CLASS.get(object.getClass());
        // Same version test as above. LogoutRequestTO is IdInfo(49, 6), so factories at versions 1
        // to 5 reject it and factories at 6 to 53 return 49.
        if (idInfo != null && idInfo.versionSince > 0 && protocolVer >= idInfo.versionSince) {
            return idInfo.id;
        }

        // Covers both classes absent from ID_BY_CLASS and registered classes whose starting
        // version is above protocolVer. The message names the class and the version for both
        // cases.
        throw new IllegalArgumentException("Unsupported class: " + object.getClass().getName() +
                " , in protocol version: " + protocolVer);
    }

    static {
        // Fills ID_BY_CLASS once, when the class initializes and before any factory method can
        // run. Each statement loads its class by name through loadClass, since the cached field is
        // still null here, stores it in that field and maps it to an IdInfo. The first IdInfo
        // argument is the id that getInstanceById maps back to that class; the second is the
        // version from which it can be encoded. Ids ascend with statement order, and starting
        // versions never decrease along it.
        ID_BY_CLASS.put((cachedAccountTOClass != null) ? cachedAccountTOClass : (cachedAccountTOClass = loadClass("com.fenvetro.gftmob.api.AccountTO")),
                new IdInfo(1, 1));
        ID_BY_CLASS.put((cachedAccountsRequestTOClass != null) ? cachedAccountsRequestTOClass : (cachedAccountsRequestTOClass = loadClass("com.fenvetro.gftmob.api.AccountsRequestTO")),
                new IdInfo(2, 1));
        ID_BY_CLASS.put((cachedAccountsResponseTOClass != null) ? cachedAccountsResponseTOClass : (cachedAccountsResponseTOClass = loadClass("com.fenvetro.gftmob.api.AccountsResponseTO")),
                new IdInfo(3, 1));
        ID_BY_CLASS.put((cachedAlarmSettingsRequestTOClass != null) ? cachedAlarmSettingsRequestTOClass : (cachedAlarmSettingsRequestTOClass = loadClass("com.fenvetro.gftmob.api.AlarmSettingsRequestTO")),
                new IdInfo(4, 1));
        ID_BY_CLASS.put((cachedAlarmSettingsResponseTOClass != null) ? cachedAlarmSettingsResponseTOClass : (cachedAlarmSettingsResponseTOClass = loadClass("com.fenvetro.gftmob.api.AlarmSettingsResponseTO")),
                new IdInfo(5, 1));
        ID_BY_CLASS.put((cachedAlarmSettingsTOClass != null) ? cachedAlarmSettingsTOClass : (cachedAlarmSettingsTOClass = loadClass("com.fenvetro.gftmob.api.AlarmSettingsTO")),
                new IdInfo(6, 1));
        ID_BY_CLASS.put((cachedAlarmTOClass != null) ? cachedAlarmTOClass : (cachedAlarmTOClass = loadClass("com.fenvetro.gftmob.api.AlarmTO")),
                new IdInfo(7, 1));
        ID_BY_CLASS.put((cachedAlarmsRequestTOClass != null) ? cachedAlarmsRequestTOClass : (cachedAlarmsRequestTOClass = loadClass("com.fenvetro.gftmob.api.AlarmsRequestTO")),
                new IdInfo(8, 1));
        ID_BY_CLASS.put((cachedAlarmsResponseTOClass != null) ? cachedAlarmsResponseTOClass : (cachedAlarmsResponseTOClass = loadClass("com.fenvetro.gftmob.api.AlarmsResponseTO")),
                new IdInfo(9, 1));
        ID_BY_CLASS.put((cachedInstrumentTOClass != null) ? cachedInstrumentTOClass : (cachedInstrumentTOClass = loadClass("com.fenvetro.gftmob.api.InstrumentTO")),
                new IdInfo(10, 1));
        ID_BY_CLASS.put((cachedInstrumentTypeTOClass != null) ? cachedInstrumentTypeTOClass : (cachedInstrumentTypeTOClass = loadClass("com.fenvetro.gftmob.api.InstrumentTypeTO")),
                new IdInfo(11, 1));
        ID_BY_CLASS.put((cachedInstrumentsRequestTOClass != null) ? cachedInstrumentsRequestTOClass : (cachedInstrumentsRequestTOClass = loadClass("com.fenvetro.gftmob.api.InstrumentsRequestTO")),
                new IdInfo(12, 1));
        ID_BY_CLASS.put((cachedInstrumentsResponseTOClass != null) ? cachedInstrumentsResponseTOClass : (cachedInstrumentsResponseTOClass = loadClass("com.fenvetro.gftmob.api.InstrumentsResponseTO")),
                new IdInfo(13, 1));
        ID_BY_CLASS.put((cachedLoginRequestTOClass != null) ? cachedLoginRequestTOClass : (cachedLoginRequestTOClass = loadClass("com.fenvetro.gftmob.api.LoginRequestTO")),
                new IdInfo(14, 1));
        ID_BY_CLASS.put((cachedLoginResponseTOClass != null) ? cachedLoginResponseTOClass : (cachedLoginResponseTOClass = loadClass("com.fenvetro.gftmob.api.LoginResponseTO")),
                new IdInfo(15, 1));
        ID_BY_CLASS.put((cachedNewsRequestTOClass != null) ? cachedNewsRequestTOClass : (cachedNewsRequestTOClass = loadClass("com.fenvetro.gftmob.api.NewsRequestTO")),
                new IdInfo(16, 1));
        ID_BY_CLASS.put((cachedNewsResponseTOClass != null) ? cachedNewsResponseTOClass : (cachedNewsResponseTOClass = loadClass("com.fenvetro.gftmob.api.NewsResponseTO")),
                new IdInfo(17, 1));
        ID_BY_CLASS.put((cachedNewsTOClass != null) ? cachedNewsTOClass : (cachedNewsTOClass = loadClass("com.fenvetro.gftmob.api.NewsTO")),
                new IdInfo(18, 1));
        ID_BY_CLASS.put((cachedOrderEditorRequestTOClass != null) ? cachedOrderEditorRequestTOClass : (cachedOrderEditorRequestTOClass = loadClass("com.fenvetro.gftmob.api.OrderEditorRequestTO")),
                new IdInfo(19, 1));
        ID_BY_CLASS.put((cachedOrderEditorResponseTOClass != null) ? cachedOrderEditorResponseTOClass : (cachedOrderEditorResponseTOClass = loadClass("com.fenvetro.gftmob.api.OrderEditorResponseTO")),
                new IdInfo(20, 1));
        ID_BY_CLASS.put((cachedOrderEditorTOClass != null) ? cachedOrderEditorTOClass : (cachedOrderEditorTOClass = loadClass("com.fenvetro.gftmob.api.OrderEditorTO")),
                new IdInfo(21, 1));
        // OrderEditorTypeEnum is registered both as a class (22) and by its four constants (-1 to
        // -4). In getIdByInstance a usable constant entry wins over this one.
        ID_BY_CLASS.put((cachedOrderEditorTypeEnumClass != null) ? cachedOrderEditorTypeEnumClass : (cachedOrderEditorTypeEnumClass = loadClass("com.fenvetro.gftmob.api.OrderEditorTypeEnum")),
                new IdInfo(22, 1));
        ID_BY_CLASS.put((cachedOrderExpirationTimeTOClass != null) ? cachedOrderExpirationTimeTOClass : (cachedOrderExpirationTimeTOClass = loadClass("com.fenvetro.gftmob.api.OrderExpirationTimeTO")),
                new IdInfo(23, 1));
        ID_BY_CLASS.put((cachedOrderParamsTOClass != null) ? cachedOrderParamsTOClass : (cachedOrderParamsTOClass = loadClass("com.fenvetro.gftmob.api.OrderParamsTO")),
                new IdInfo(24, 1));
        ID_BY_CLASS.put((cachedOrderTOClass != null) ? cachedOrderTOClass : (cachedOrderTOClass = loadClass("com.fenvetro.gftmob.api.OrderTO")),
                new IdInfo(25, 1));
        ID_BY_CLASS.put((cachedOrderTemplateRequestTOClass != null) ? cachedOrderTemplateRequestTOClass : (cachedOrderTemplateRequestTOClass = loadClass("com.fenvetro.gftmob.api.OrderTemplateRequestTO")),
                new IdInfo(26, 1));
        ID_BY_CLASS.put((cachedOrderTemplateResponseTOClass != null) ? cachedOrderTemplateResponseTOClass : (cachedOrderTemplateResponseTOClass = loadClass("com.fenvetro.gftmob.api.OrderTemplateResponseTO")),
                new IdInfo(27, 1));
        ID_BY_CLASS.put((cachedOrderTypeEnumClass != null) ? cachedOrderTypeEnumClass : (cachedOrderTypeEnumClass = loadClass("com.fenvetro.gftmob.api.OrderTypeEnum")),
                new IdInfo(28, 1));
        ID_BY_CLASS.put((cachedOrdersRequestTOClass != null) ? cachedOrdersRequestTOClass : (cachedOrdersRequestTOClass = loadClass("com.fenvetro.gftmob.api.OrdersRequestTO")),
                new IdInfo(29, 1));
        ID_BY_CLASS.put((cachedOrdersResponseTOClass != null) ? cachedOrdersResponseTOClass : (cachedOrdersResponseTOClass = loadClass("com.fenvetro.gftmob.api.OrdersResponseTO")),
                new IdInfo(30, 1));
        ID_BY_CLASS.put((cachedPositionTOClass != null) ? cachedPositionTOClass : (cachedPositionTOClass = loadClass("com.fenvetro.gftmob.api.PositionTO")),
                new IdInfo(31, 1));
        ID_BY_CLASS.put((cachedPositionsRequestTOClass != null) ? cachedPositionsRequestTOClass : (cachedPositionsRequestTOClass = loadClass("com.fenvetro.gftmob.api.PositionsRequestTO")),
                new IdInfo(32, 1));
        ID_BY_CLASS.put((cachedPositionsResponseTOClass != null) ? cachedPositionsResponseTOClass : (cachedPositionsResponseTOClass = loadClass("com.fenvetro.gftmob.api.PositionsResponseTO")),
                new IdInfo(33, 1));
        ID_BY_CLASS.put((cachedQuoteTOClass != null) ? cachedQuoteTOClass : (cachedQuoteTOClass = loadClass("com.fenvetro.gftmob.api.QuoteTO")),
                new IdInfo(34, 1));
        ID_BY_CLASS.put((cachedQuotesRequestTOClass != null) ? cachedQuotesRequestTOClass : (cachedQuotesRequestTOClass = loadClass("com.fenvetro.gftmob.api.QuotesRequestTO")),
                new IdInfo(35, 1));
        ID_BY_CLASS.put((cachedQuotesResponseTOClass != null) ? cachedQuotesResponseTOClass : (cachedQuotesResponseTOClass = loadClass("com.fenvetro.gftmob.api.QuotesResponseTO")),
                new IdInfo(36, 1));
        ID_BY_CLASS.put((cachedSubscriptionRequestTOClass != null) ? cachedSubscriptionRequestTOClass : (cachedSubscriptionRequestTOClass = loadClass("com.fenvetro.gftmob.api.SubscriptionRequestTO")),
                new IdInfo(37, 1));
        ID_BY_CLASS.put((cachedSubscriptionResponseTOClass != null) ? cachedSubscriptionResponseTOClass : (cachedSubscriptionResponseTOClass = loadClass("com.fenvetro.gftmob.api.SubscriptionResponseTO")),
                new IdInfo(38, 1));
        // Abstract types still get class ids and are loaded, and so initialized, here. If any of
        // these names cannot be found, CustomClassFactory itself fails to initialize.
        ID_BY_CLASS.put((cachedChangeRequestClass != null) ? cachedChangeRequestClass : (cachedChangeRequestClass = loadClass("com.fenvetro.mobtr.api.ChangeRequest")),
                new IdInfo(39, 1));
        ID_BY_CLASS.put((cachedDecimalFieldEnumClass != null) ? cachedDecimalFieldEnumClass : (cachedDecimalFieldEnumClass = loadClass("com.fenvetro.mobtr.api.DecimalFieldEnum")),
                new IdInfo(40, 1));
        ID_BY_CLASS.put((cachedDecimalFieldMapTOClass != null) ? cachedDecimalFieldMapTOClass : (cachedDecimalFieldMapTOClass = loadClass("com.fenvetro.mobtr.api.DecimalFieldMapTO")),
                new IdInfo(41, 1));
        ID_BY_CLASS.put((cachedDecimalFieldSetTOClass != null) ? cachedDecimalFieldSetTOClass : (cachedDecimalFieldSetTOClass = loadClass("com.fenvetro.mobtr.api.DecimalFieldSetTO")),
                new IdInfo(42, 1));
        ID_BY_CLASS.put((cachedDiffableObjectClass != null) ? cachedDiffableObjectClass : (cachedDiffableObjectClass = loadClass("com.fenvetro.mobtr.api.DiffableObject")),
                new IdInfo(43, 1));
        ID_BY_CLASS.put((cachedIntListTOClass != null) ? cachedIntListTOClass : (cachedIntListTOClass = loadClass("com.fenvetro.mobtr.api.IntListTO")),
                new IdInfo(44, 1));
        ID_BY_CLASS.put((cachedListTOClass != null) ? cachedListTOClass : (cachedListTOClass = loadClass("com.fenvetro.mobtr.api.ListTO")),
                new IdInfo(45, 1));
        ID_BY_CLASS.put((cachedTransferObjectClass != null) ? cachedTransferObjectClass : (cachedTransferObjectClass = loadClass("com.fenvetro.mobtr.api.TransferObject")),
                new IdInfo(46, 1));
        ID_BY_CLASS.put((cachedUpdateResponseClass != null) ? cachedUpdateResponseClass : (cachedUpdateResponseClass = loadClass("com.fenvetro.mobtr.api.UpdateResponse")),
                new IdInfo(47, 1));
        // OrderStateEnum (48) starts at version 3, and so do its constants. A factory at version 2
        // therefore cannot encode any order state, whether a constant or a new instance.
        ID_BY_CLASS.put((cachedOrderStateEnumClass != null) ? cachedOrderStateEnumClass : (cachedOrderStateEnumClass = loadClass("com.fenvetro.gftmob.api.OrderStateEnum")),
                new IdInfo(48, 3));
        // Logout request and response (49 and 50) are encodable from version 6.
        ID_BY_CLASS.put((cachedLogoutRequestTOClass != null) ? cachedLogoutRequestTOClass : (cachedLogoutRequestTOClass = loadClass("com.fenvetro.gftmob.api.LogoutRequestTO")),
                new IdInfo(49, 6));
        ID_BY_CLASS.put((cachedLogoutResponseTOClass != null) ? cachedLogoutResponseTOClass : (cachedLogoutResponseTOClass = loadClass("com.fenvetro.gftmob.api.LogoutResponseTO")),
                new IdInfo(50, 6));
        // Ids 51 to 62, the chart and study types, start at version 11, the same version as the
        // chart enum constants -66 to -109 in ID_BY_INSTANCE.
        ID_BY_CLASS.put((cachedChartAggregationPeriodEnumClass != null) ? cachedChartAggregationPeriodEnumClass : (cachedChartAggregationPeriodEnumClass = loadClass("com.fenvetro.gftmob.api.ChartAggregationPeriodEnum")),
                new IdInfo(51, 11));
        ID_BY_CLASS.put((cachedChartRangeEnumClass != null) ? cachedChartRangeEnumClass : (cachedChartRangeEnumClass = loadClass("com.fenvetro.gftmob.api.ChartRangeEnum")),
                new IdInfo(52, 11));
        ID_BY_CLASS.put((cachedChartRequestTOClass != null) ? cachedChartRequestTOClass : (cachedChartRequestTOClass = loadClass("com.fenvetro.gftmob.api.ChartRequestTO")),
                new IdInfo(53, 11));
        ID_BY_CLASS.put((cachedChartResponseTOClass != null) ? cachedChartResponseTOClass : (cachedChartResponseTOClass = loadClass("com.fenvetro.gftmob.api.ChartResponseTO")),
                new IdInfo(54, 11));
        ID_BY_CLASS.put((cachedStudiesRequestTOClass != null) ? cachedStudiesRequestTOClass : (cachedStudiesRequestTOClass = loadClass("com.fenvetro.gftmob.api.StudiesRequestTO")),
                new IdInfo(55, 11));
        ID_BY_CLASS.put((cachedStudiesResponseTOClass != null) ? cachedStudiesResponseTOClass : (cachedStudiesResponseTOClass = loadClass("com.fenvetro.gftmob.api.StudiesResponseTO")),
                new IdInfo(56, 11));
        ID_BY_CLASS.put((cachedStudyCloudTOClass != null) ? cachedStudyCloudTOClass : (cachedStudyCloudTOClass = loadClass("com.fenvetro.gftmob.api.StudyCloudTO")),
                new IdInfo(57, 11));
        ID_BY_CLASS.put((cachedStudyDescTOClass != null) ? cachedStudyDescTOClass : (cachedStudyDescTOClass = loadClass("com.fenvetro.gftmob.api.StudyDescTO")),
                new IdInfo(58, 11));
        ID_BY_CLASS.put((cachedStudyParameterRangeTOClass != null) ? cachedStudyParameterRangeTOClass : (cachedStudyParameterRangeTOClass = loadClass("com.fenvetro.gftmob.api.StudyParameterRangeTO")),
                new IdInfo(59, 11));
        ID_BY_CLASS.put((cachedStudyParameterTOClass != null) ? cachedStudyParameterTOClass : (cachedStudyParameterTOClass = loadClass("com.fenvetro.gftmob.api.StudyParameterTO")),
                new IdInfo(60, 11));
        ID_BY_CLASS.put((cachedStudyPlotTOClass != null) ? cachedStudyPlotTOClass : (cachedStudyPlotTOClass = loadClass("com.fenvetro.gftmob.api.StudyPlotTO")),
                new IdInfo(61, 11));
        ID_BY_CLASS.put((cachedStudyTOClass != null) ? cachedStudyTOClass : (cachedStudyTOClass = loadClass("com.fenvetro.gftmob.api.StudyTO")),
                new IdInfo(62, 11));
        // Ids 63 to 66 start at version 17.
        ID_BY_CLASS.put((cachedOrderActionTOClass != null) ? cachedOrderActionTOClass : (cachedOrderActionTOClass = loadClass("com.fenvetro.gftmob.api.OrderActionTO")),
                new IdInfo(63, 17));
        ID_BY_CLASS.put((cachedOrderDetailsRequestTOClass != null) ? cachedOrderDetailsRequestTOClass : (cachedOrderDetailsRequestTOClass = loadClass("com.fenvetro.gftmob.api.OrderDetailsRequestTO")),
                new IdInfo(64, 17));
        ID_BY_CLASS.put((cachedOrderDetailsResponseTOClass != null) ? cachedOrderDetailsResponseTOClass : (cachedOrderDetailsResponseTOClass = loadClass("com.fenvetro.gftmob.api.OrderDetailsResponseTO")),
                new IdInfo(65, 17));
        ID_BY_CLASS.put((cachedOrderExecutionReportTOClass != null) ? cachedOrderExecutionReportTOClass : (cachedOrderExecutionReportTOClass = loadClass("com.fenvetro.gftmob.api.OrderExecutionReportTO")),
                new IdInfo(66, 17));
        // OptionDetailsTO and OptionTypeEnum (67 and 68) start at version 21, matching the
        // OptionTypeEnum constants -127 to -131.
        ID_BY_CLASS.put((cachedOptionDetailsTOClass != null) ? cachedOptionDetailsTOClass : (cachedOptionDetailsTOClass = loadClass("com.fenvetro.gftmob.api.OptionDetailsTO")),
                new IdInfo(67, 21));
        ID_BY_CLASS.put((cachedOptionTypeEnumClass != null) ? cachedOptionTypeEnumClass : (cachedOptionTypeEnumClass = loadClass("com.fenvetro.gftmob.api.OptionTypeEnum")),
                new IdInfo(68, 21));
        
        // Instrument tree types, ids 69 to 71, start at version 34.
        ID_BY_CLASS.put((cachedInstrumentTreeNodeTOClass != null) ? cachedInstrumentTreeNodeTOClass : (cachedInstrumentTreeNodeTOClass = loadClass("com.fenvetro.gftmob.api.InstrumentTreeNodeTO")),
                new IdInfo(69, 34));
        ID_BY_CLASS.put((cachedInstrumentTreeRequestTOClass != null) ? cachedInstrumentTreeRequestTOClass : (cachedInstrumentTreeRequestTOClass = loadClass("com.fenvetro.gftmob.api.InstrumentTreeRequestTO")),
                new IdInfo(70, 34));
        ID_BY_CLASS.put((cachedInstrumentTreeResponseTOClass != null) ? cachedInstrumentTreeResponseTOClass : (cachedInstrumentTreeResponseTOClass = loadClass("com.fenvetro.gftmob.api.InstrumentTreeResponseTO")),
                new IdInfo(71, 34));
        
        // Notification types, ids 72 to 74, start at version 35.
        ID_BY_CLASS.put((cachedNotificationTOClass != null) ? cachedNotificationTOClass : (cachedNotificationTOClass = loadClass("com.fenvetro.gftmob.api.NotificationTO")),
                new IdInfo(72, 35));
        ID_BY_CLASS.put((cachedNotificationsRequestTOClass != null) ? cachedNotificationsRequestTOClass : (cachedNotificationsRequestTOClass = loadClass("com.fenvetro.gftmob.api.NotificationsRequestTO")),
                new IdInfo(73, 35));
        ID_BY_CLASS.put((cachedNotificationsResponseTOClass != null) ? cachedNotificationsResponseTOClass : (cachedNotificationsResponseTOClass = loadClass("com.fenvetro.gftmob.api.NotificationsResponseTO")),
                new IdInfo(74, 35));

        // Ids 75 to 83 start at version 37. Of these, 75 and 76 are the types getInstanceById
        // refuses as abstract, and 79 to 83 come from the struct package.
        ID_BY_CLASS.put((cachedBaseEnumClass != null) ? cachedBaseEnumClass : (cachedBaseEnumClass = loadClass("com.fenvetro.mobtr.api.BaseEnum")),
                new IdInfo(75, 37));
        ID_BY_CLASS.put((cachedComparableTransferObjectClass != null) ? cachedComparableTransferObjectClass : (cachedComparableTransferObjectClass = loadClass("com.fenvetro.mobtr.api.ComparableTransferObject")),
                new IdInfo(76, 37));
        ID_BY_CLASS.put((cachedSortedListTOClass != null) ? cachedSortedListTOClass : (cachedSortedListTOClass = loadClass("com.fenvetro.mobtr.api.SortedListTO")),
                new IdInfo(77, 37));
        ID_BY_CLASS.put((cachedSortedListTODiffClass != null) ? cachedSortedListTODiffClass : (cachedSortedListTODiffClass = loadClass("com.fenvetro.mobtr.api.SortedListTODiff")),
                new IdInfo(78, 37));
        ID_BY_CLASS.put((cachedEnumSetTOClass != null) ? cachedEnumSetTOClass : (cachedEnumSetTOClass = loadClass("com.fenvetro.mobtr.api.struct.EnumSetTO")),
                new IdInfo(79, 37));
        ID_BY_CLASS.put((cachedEnumToDecimalMapTOClass != null) ? cachedEnumToDecimalMapTOClass : (cachedEnumToDecimalMapTOClass = loadClass("com.fenvetro.mobtr.api.struct.EnumToDecimalMapTO")),
                new IdInfo(80, 37));
        ID_BY_CLASS.put((cachedMapTOClass != null) ? cachedMapTOClass : (cachedMapTOClass = loadClass("com.fenvetro.mobtr.api.struct.MapTO")),
                new IdInfo(81, 37));
        ID_BY_CLASS.put((cachedMapTOEntryClass != null) ? cachedMapTOEntryClass : (cachedMapTOEntryClass = loadClass("com.fenvetro.mobtr.api.struct.MapTOEntry")),
                new IdInfo(82, 37));
        ID_BY_CLASS.put((cachedSetTOClass != null) ? cachedSetTOClass : (cachedSetTOClass = loadClass("com.fenvetro.mobtr.api.struct.SetTO")),
                new IdInfo(83, 37));

        
        
        // Ids 84 to 87 start at version 38.
        ID_BY_CLASS.put((cachedChartParametersWrapperTOClass != null) ? cachedChartParametersWrapperTOClass : (cachedChartParametersWrapperTOClass = loadClass("com.fenvetro.gftmob.api.ChartParametersWrapperTO")),
                new IdInfo(84, 38));
        ID_BY_CLASS.put((cachedQuoteDetailsChartDataTOClass != null) ? cachedQuoteDetailsChartDataTOClass : (cachedQuoteDetailsChartDataTOClass = loadClass("com.fenvetro.gftmob.api.QuoteDetailsChartDataTO")),
                new IdInfo(85, 38));
        ID_BY_CLASS.put((cachedQuoteDetailsChartRequestTOClass != null) ? cachedQuoteDetailsChartRequestTOClass : (cachedQuoteDetailsChartRequestTOClass = loadClass("com.fenvetro.gftmob.api.QuoteDetailsChartRequestTO")),
                new IdInfo(86, 38));
        ID_BY_CLASS.put((cachedQuoteDetailsChartResponseTOClass != null) ? cachedQuoteDetailsChartResponseTOClass : (cachedQuoteDetailsChartResponseTOClass = loadClass("com.fenvetro.gftmob.api.QuoteDetailsChartResponseTO")),
                new IdInfo(87, 38));

        // Id 88 starts at version 40.
        ID_BY_CLASS.put((cachedAutoUpdateInfoTOClass != null) ? cachedAutoUpdateInfoTOClass : (cachedAutoUpdateInfoTOClass = loadClass("com.fenvetro.gftmob.api.AutoUpdateInfoTO")),
                new IdInfo(88, 40));

        // Ids 89 to 91 start at version 42.
        ID_BY_CLASS.put((cachedNewsConfigurationRequestTOClass != null) ? cachedNewsConfigurationRequestTOClass : (cachedNewsConfigurationRequestTOClass = loadClass("com.fenvetro.gftmob.api.NewsConfigurationRequestTO")),
                new IdInfo(89, 42));
        ID_BY_CLASS.put((cachedNewsConfigurationResponseTOClass != null) ? cachedNewsConfigurationResponseTOClass : (cachedNewsConfigurationResponseTOClass = loadClass("com.fenvetro.gftmob.api.NewsConfigurationResponseTO")),
                new IdInfo(90, 42));
        ID_BY_CLASS.put((cachedNewsFeedTOClass != null) ? cachedNewsFeedTOClass : (cachedNewsFeedTOClass = loadClass("com.fenvetro.gftmob.api.NewsFeedTO")),
                new IdInfo(91, 42));

        // Id 92 starts at version 43.
        ID_BY_CLASS.put((cachedUserPropertiesTOClass != null) ? cachedUserPropertiesTOClass : (cachedUserPropertiesTOClass = loadClass("com.fenvetro.gftmob.api.UserPropertiesTO")),
                new IdInfo(92, 43));

        // Ids 93 to 95 start at version 46.
        ID_BY_CLASS.put((cachedConversionRatePerAccountTOClass != null) ? cachedConversionRatePerAccountTOClass : (cachedConversionRatePerAccountTOClass = loadClass("com.fenvetro.gftmob.api.ConversionRatePerAccountTO")),
                new IdInfo(93, 46));
        ID_BY_CLASS.put((cachedConversionRatesRequestTOClass != null) ? cachedConversionRatesRequestTOClass : (cachedConversionRatesRequestTOClass = loadClass("com.fenvetro.gftmob.api.ConversionRatesRequestTO")),
                new IdInfo(94, 46));
        ID_BY_CLASS.put((cachedConversionRatesResponseTOClass != null) ? cachedConversionRatesResponseTOClass : (cachedConversionRatesResponseTOClass = loadClass("com.fenvetro.gftmob.api.ConversionRatesResponseTO")),
                new IdInfo(95, 46));

        // The SubscriptionRegionEnum class (96) starts at version 47, the same as its constants
        // -135 to -142.
        ID_BY_CLASS.put((cachedSubscriptionRegionEnumClass != null) ? cachedSubscriptionRegionEnumClass : (cachedSubscriptionRegionEnumClass = loadClass("com.fenvetro.gftmob.api.SubscriptionRegionEnum")),
                new IdInfo(96, 47));

        // Ids 97 to 99 start at version 49.
        ID_BY_CLASS.put((cachedStatementTOClass != null) ? cachedStatementTOClass : (cachedStatementTOClass = loadClass("com.fenvetro.gftmob.api.StatementTO")), 
                new IdInfo(97, 49));
        ID_BY_CLASS.put((cachedUsRepRequestTOClass != null) ? cachedUsRepRequestTOClass : (cachedUsRepRequestTOClass = loadClass("com.fenvetro.gftmob.api.UsRepRequestTO")), 
        		new IdInfo(98, 49));
        ID_BY_CLASS.put((cachedUsRepResponseTOClass != null) ? cachedUsRepResponseTOClass : (cachedUsRepResponseTOClass = loadClass("com.fenvetro.gftmob.api.UsRepResponseTO")), 
        		new IdInfo(99, 49));

        // Ids 100 and 101 start at version 51, the highest starting version. Versions 52 and 53
        // pass the upper-bound check but unlock no further ids.
        ID_BY_CLASS.put((cachedChangePasswordRequestTOClass != null) ? cachedChangePasswordRequestTOClass : (cachedChangePasswordRequestTOClass = loadClass("com.fenvetro.gftmob.api.ChangePasswordRequestTO")),
        		new IdInfo(100, 51));
        ID_BY_CLASS.put((cachedChangePasswordResponseTOClass != null) ? cachedChangePasswordResponseTOClass : (cachedChangePasswordResponseTOClass = loadClass("com.fenvetro.gftmob.api.ChangePasswordResponseTO")),
        		new IdInfo(101, 51));
        
        
        
        // Fills ID_BY_INSTANCE with one entry per enum constant, keyed by the constant object,
        // with negative ids matching the negative cases of getInstanceById. Hashtable.put throws
        // NullPointerException on a null key, so each constant named here must already be assigned
        // when this block runs. Putting an equal key twice would silently replace the earlier
        // entry, so each constant appears once.
        ID_BY_INSTANCE.put(OrderEditorTypeEnum.OCO, new IdInfo(-1,1));
        ID_BY_INSTANCE.put(OrderEditorTypeEnum.PNC, new IdInfo(-2,1));
        ID_BY_INSTANCE.put(OrderEditorTypeEnum.SINGLE, new IdInfo(-3,1));
        ID_BY_INSTANCE.put(OrderEditorTypeEnum.UNDEFINED, new IdInfo(-4,1));
        ID_BY_INSTANCE.put(OrderTypeEnum.CLOSE, new IdInfo(-5,1));
        ID_BY_INSTANCE.put(OrderTypeEnum.DDL, new IdInfo(-6,1));
        ID_BY_INSTANCE.put(OrderTypeEnum.LIMIT, new IdInfo(-7,1));
        ID_BY_INSTANCE.put(OrderTypeEnum.LMTOCO, new IdInfo(-8,1));
        ID_BY_INSTANCE.put(OrderTypeEnum.MARKET, new IdInfo(-9,1));
        ID_BY_INSTANCE.put(OrderTypeEnum.STOP, new IdInfo(-10,1));
        ID_BY_INSTANCE.put(OrderTypeEnum.STPOCO, new IdInfo(-11,1));
        ID_BY_INSTANCE.put(OrderTypeEnum.UNDEFINED, new IdInfo(-12,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.ASK, new IdInfo(-13,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.ASK_SIZE, new IdInfo(-14,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.BID, new IdInfo(-15,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.BID_SIZE, new IdInfo(-16,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.CASH, new IdInfo(-17,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.CLOSE, new IdInfo(-18,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.DELTA, new IdInfo(-19,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.DOLLARS_TO_LIQ, new IdInfo(-20,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.DTBP, new IdInfo(-21,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.EQUITY, new IdInfo(-22,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.GAMMA, new IdInfo(-23,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.HIGH, new IdInfo(-24,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.LAST, new IdInfo(-25,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.LAST_SIZE, new IdInfo(-26,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.LOW, new IdInfo(-27,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.MARGIN, new IdInfo(-28,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.MARK, new IdInfo(-29,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.NET, new IdInfo(-30,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.NET_LIQ, new IdInfo(-31,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.OPEN, new IdInfo(-32,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.OPEN_INT, new IdInfo(-33,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.OPEN_PRICE, new IdInfo(-34,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.OPTION_BP, new IdInfo(-35,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.OPTION_VOLUME_INDEX, new IdInfo(-36,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.PL_DAY, new IdInfo(-37,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.PL_OPEN, new IdInfo(-38,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.PL_YTD, new IdInfo(-39,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.PUT_CALL_RATIO, new IdInfo(-40,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.QUANTITY, new IdInfo(-41,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.RHO, new IdInfo(-42,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.SHARES, new IdInfo(-43,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.STOCK_BP, new IdInfo(-44,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.THETA, new IdInfo(-45,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.VEGA, new IdInfo(-46,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.VOLATILITY_INDEX, new IdInfo(-47,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.VOLUME, new IdInfo(-48,1));
        // OrderStateEnum constants start at version 3, the same as class entry 48. For example,
        // FILLED encodes as -52 only in factories at version 3 or later.
        ID_BY_INSTANCE.put(OrderStateEnum.CANCELED, new IdInfo(-49,3));
        ID_BY_INSTANCE.put(OrderStateEnum.CONTINGENT, new IdInfo(-50,3));
        ID_BY_INSTANCE.put(OrderStateEnum.DELETED, new IdInfo(-51,3));
        ID_BY_INSTANCE.put(OrderStateEnum.FILLED, new IdInfo(-52,3));
        ID_BY_INSTANCE.put(OrderStateEnum.FINISHED, new IdInfo(-53,3));
        ID_BY_INSTANCE.put(OrderStateEnum.INVALID, new IdInfo(-54,3));
        ID_BY_INSTANCE.put(OrderStateEnum.PARTIALLY_FILLED, new IdInfo(-55,3));
        ID_BY_INSTANCE.put(OrderStateEnum.PENDING, new IdInfo(-56,3));
        ID_BY_INSTANCE.put(OrderStateEnum.READY, new IdInfo(-57,3));
        ID_BY_INSTANCE.put(OrderStateEnum.REJECTED, new IdInfo(-58,3));
        ID_BY_INSTANCE.put(OrderStateEnum.REPLACED, new IdInfo(-59,3));
        ID_BY_INSTANCE.put(OrderStateEnum.REQUOTED, new IdInfo(-60,3));
        ID_BY_INSTANCE.put(OrderStateEnum.SENT, new IdInfo(-61,3));
        ID_BY_INSTANCE.put(OrderStateEnum.STUB, new IdInfo(-62,3));
        ID_BY_INSTANCE.put(OrderStateEnum.UNDEFINED, new IdInfo(-63,3));
        ID_BY_INSTANCE.put(OrderStateEnum.VALIDATED, new IdInfo(-64,3));
        ID_BY_INSTANCE.put(OrderStateEnum.WORKING, new IdInfo(-65,3));

        // ChartAggregationPeriodEnum constants, -66 to -87, start at version 11.
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.DAY, new IdInfo(-66,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.HOUR1, new IdInfo(-67,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.HOUR2, new IdInfo(-68,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.HOUR4, new IdInfo(-69,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.HOUR8, new IdInfo(-70,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN1, new IdInfo(-71,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN10, new IdInfo(-72,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN15, new IdInfo(-73,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN2, new IdInfo(-74,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN20, new IdInfo(-75,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN25, new IdInfo(-76,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN3, new IdInfo(-77,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN30, new IdInfo(-78,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN35, new IdInfo(-79,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN4, new IdInfo(-80,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN40, new IdInfo(-81,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN45, new IdInfo(-82,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN5, new IdInfo(-83,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN50, new IdInfo(-84,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MIN55, new IdInfo(-85,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.MONTH, new IdInfo(-86,11));
        ID_BY_INSTANCE.put(ChartAggregationPeriodEnum.WEEK, new IdInfo(-87,11));

        // ChartRangeEnum constants, -88 to -109, also start at version 11.
        ID_BY_INSTANCE.put(ChartRangeEnum.DAY1, new IdInfo(-88,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.DAY10, new IdInfo(-89,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.DAY15, new IdInfo(-90,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.DAY2, new IdInfo(-91,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.DAY20, new IdInfo(-92,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.DAY3, new IdInfo(-93,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.DAY4, new IdInfo(-94,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.DAY5, new IdInfo(-95,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.MONTH1, new IdInfo(-96,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.MONTH3, new IdInfo(-97,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.MONTH6, new IdInfo(-98,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.MONTH9, new IdInfo(-99,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.TODAY, new IdInfo(-100,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.YEAR1, new IdInfo(-101,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.YEAR10, new IdInfo(-102,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.YEAR15, new IdInfo(-103,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.YEAR2, new IdInfo(-104,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.YEAR20, new IdInfo(-105,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.YEAR3, new IdInfo(-106,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.YEAR4, new IdInfo(-107,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.YEAR5, new IdInfo(-108,11));
        ID_BY_INSTANCE.put(ChartRangeEnum.YTD, new IdInfo(-109,11));

        // This second DecimalFieldEnum block, -110 to -126, is registered at version 1 like the
        // first block. A factory at version 1 therefore encodes DecimalFieldEnum.VWAP as -125.
        ID_BY_INSTANCE.put(DecimalFieldEnum.BACK_VOLATILITY, new IdInfo(-110,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.BETA, new IdInfo(-111,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.BP_EFFECT, new IdInfo(-112,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.CALL_VOLUME_INDEX, new IdInfo(-113,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.EPS, new IdInfo(-114,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.FRONT_VOLATILITY, new IdInfo(-115,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.HIGH52, new IdInfo(-116,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.LOW52, new IdInfo(-117,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.MARKET_CAP, new IdInfo(-118,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.NET_CHANGE_PERCENT, new IdInfo(-119,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.PE, new IdInfo(-120,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.PLANNED_BUY, new IdInfo(-121,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.PLANNED_SELL, new IdInfo(-122,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.PUT_VOLUME_INDEX, new IdInfo(-123,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.VOLATILITY_DIFFERENCE, new IdInfo(-124,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.VWAP, new IdInfo(-125,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.YIELD, new IdInfo(-126,1));

        // OptionTypeEnum constants, -127 to -131, start at version 21.
        ID_BY_INSTANCE.put(OptionTypeEnum.BARRIER_IN, new IdInfo(-127,21));
        ID_BY_INSTANCE.put(OptionTypeEnum.BARRIER_OUT, new IdInfo(-128,21));
        ID_BY_INSTANCE.put(OptionTypeEnum.CALL, new IdInfo(-129,21));
        ID_BY_INSTANCE.put(OptionTypeEnum.PUT, new IdInfo(-130,21));
        ID_BY_INSTANCE.put(OptionTypeEnum.UNDEFINED, new IdInfo(-131,21));
        
        // Third DecimalFieldEnum block, -132 to -134, also at version 1.
        ID_BY_INSTANCE.put(DecimalFieldEnum.FPL, new IdInfo(-132,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.ITM, new IdInfo(-133,1));
        ID_BY_INSTANCE.put(DecimalFieldEnum.UPL, new IdInfo(-134,1));


        // SubscriptionRegionEnum constants, -135 to -142, start at version 47.
        ID_BY_INSTANCE.put(SubscriptionRegionEnum.AMERICAS, new IdInfo(-135,47));
        ID_BY_INSTANCE.put(SubscriptionRegionEnum.ASIA, new IdInfo(-136,47));
        ID_BY_INSTANCE.put(SubscriptionRegionEnum.AUSTRALIA, new IdInfo(-137,47));
        ID_BY_INSTANCE.put(SubscriptionRegionEnum.EUROPE, new IdInfo(-138,47));
        ID_BY_INSTANCE.put(SubscriptionRegionEnum.JAPAN, new IdInfo(-139,47));
        ID_BY_INSTANCE.put(SubscriptionRegionEnum.MIDDLE_EAST, new IdInfo(-140,47));
        ID_BY_INSTANCE.put(SubscriptionRegionEnum.NO_REGION, new IdInfo(-141,47));
        ID_BY_INSTANCE.put(SubscriptionRegionEnum.UNDEFINED, new IdInfo(-142,47));
    }

    /**
     * Upper bound checked at the top of both lookup methods. Factories with a larger protocolVer
     * reject every call. It is static, so it is the same for all instances, and it lies above the
     * largest starting version in the tables, which is 51.
     */
    public static int getHighestSupportedVersion(){
        // Raising this value alone adds no ids: a new type also needs a switch case and an entry
        // in ID_BY_CLASS or ID_BY_INSTANCE with matching numbers.
        return 53;
    }
}
