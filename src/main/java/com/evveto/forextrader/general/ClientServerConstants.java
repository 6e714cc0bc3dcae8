package com.evveto.forextrader.general;

/**
 * Every field is public, static and not final, which is what lets setServerUrl reassign them
 * through Field.set. A final field with a URL value would make Field.set throw
 * IllegalAccessException, and setServerUrl turns that into IllegalStateException.
 */
public class ClientServerConstants {

  public static String  cstrUrlNamespace									          = "www.GainCapital.com.WebServices"; 
  /**
   * Operation names run from here to the GetForexInsider line. Each holds only a bare name, with
   * no slash or host, so changing servers through setServerUrl does not touch any of them. Values
   * are case-sensitive text, so a changed letter gives a different string under equals.
   */
  public static String  cstrUrlAuthentificationMethod 							= "AuthenticateCredentials"; 
  public static String  cstrUrlConfigurationSettingsMethod 					= "GetConfigurationSettings"; 
  public static String  cstrUrlGetAccountTradeSettingsMethod 				= "GetAccountTradeSettings"; 
  public static String  cstrUrlGetRatesBlotterMethod 							  = "getRateBlotter"; 
  public static String  cstrUrlGetMarginBlotterMethod 	  					= "GetMarginBlotter";
  /**
   * Reporting-style names, such as the activity, realized P&L, order history and rollover history
   * names. Their field names drop the Method suffix that most neighbours carry, so search by value
   * rather than by suffix when tracing them.
   */
  public static String  cstrUrlGetActivityBlotter 				  			  = "GetActivityBlotter";
  public static String  cstrUrlRealizedPnL 				  			          = "RealizedPnL";
  public static String  cstrUrlOrderHistory 				  			        = "OrderHistory";
  public static String  cstrUrlRolloverHistory 				  		        = "RolloverHistoryWithRollPoints";
  public static String  cstrUrlGetPositionBlotterMethod 			  		  = "GetPositionBlotter";
  public static String  cstrUrlGetOrderBlotterMethod 							    = "GetOrderBlotter"; 
  public static String  cstrUrlGetProfileMethod 									  = "GetProfile";
  public static String  cstrUrlGetOpenDealBlotter                   = "GetOpenDealBlotter";
  public static String  cstrUrlDealRequest                          = "DealRequest";
  public static String  cstrUrlCloseDealRequest                     = "CloseDeal";
  public static String  cstrUrlClosePosition                        = "ClosePosition";
  public static String  cstrUrlDealRequestAtBest                    = "DealRequestAtBest";
  /**
   * Place names exist for eight order kinds and Modify names for seven. A plain trailing-stop
   * modify is absent; only its ASSP variant is present, while single and OCO have both a plain and
   * an ASSP Modify name. There is one CancelOrder name.
   */
  public static String  cstrUrlCancelOrderMethod                    = "CancelOrder";
  public static String  cstrUrlModifySingleOrderMethod              = "ModifySingleOrder";
  public static String  cstrUrlModifySingleASSPOrderMethod          = "ModifySingleASSPOrder";
  public static String  cstrUrlModifyOCOASSPOrderMethod             = "ModifyOCOASSPOrder";
  public static String  cstrUrlModifyOCOOrderMethod                 = "ModifyOCOOrder";
  public static String  cstrUrlPlaceSingleOrderMethod               = "PlaceSingleOrder";
  public static String  cstrUrlModifyIfThenOrderMethod              = "ModifyIfThenOrder";
  public static String  cstrUrlModifyIfThenOCOOrderMethod           = "ModifyIfThenOCOOrder";
  public static String  cstrUrlModifyTrailingStopASSPOrderMethod    = "ModifyTrailingStopASSPOrder";
  public static String  cstrUrlPlaceOCOOrderMethod                  = "PlaceOCOOrder";
  public static String  cstrUrlPlaceIfThenOrderMethod               = "PlaceIfThenOrder";
  public static String  cstrUrlPlaceIfThenOCOOrderMethod            = "PlaceIfThenOCOOrder";
  public static String  cstrUrlPlaceTrailingStopOrderMethod         = "PlaceTrailingStopOrder";
  public static String  cstrUrlSaveSubscriptionMethod               = "SaveUserProductSubscriptionSettings";
  public static String  cstrUrlSaveQuickPairMethod                  = "SaveUserQuickPairSetting";
  public static String  cstrUrlPlaceSingleASSPOrderMethod           = "PlaceSingleASSPOrder";
  public static String  cstrUrlPlaceOCOASSPOrderMethod              = "PlaceOCOASSPOrder";
  public static String  cstrUrlPlaceTrailingStopASSPOrderMethod     = "PlaceTrailingStopASSPOrder";
  public static String  cstrUrlCreateDemoAccountMethod              = "CreateDemoAccount";
  public static String  cstrUrlGetChartImageMethod                  = "GetChartImage";
  public static String  cstrUrlGetEconomicCalendarForPeriod         = "GetEconomicCalendarForPeriod";
  public static String  cstrUrlPlaceRateAlertMethod                 = "PlaceRateAlert";
  public static String  cstrUrlModifyRateAlertsMethod               = "ModifyRateAlerts";
  public static String  cstrUrlCancelRateAlertMethod                = "CancelRateAlert";
  public static String  cstrUrlGetRateAlertsBlotterMethod           = "GetRateAlertsBlotter";
  public static String  cstrUrlUpdateEmailAddress                   = "UpdateEmailAddress";
  public static String  cstrUrlUpdatePhoneNumbers                   = "UpdatePhoneNumbers";
  public static String  cstrUrlUpdateAddress                        = "UpdateAddress";
  public static String  cstrUrlUpdatePasswordMethod                 = "UpdatePassword";
  public static String  cstrUrlGetLatestResearch                    = "GetLatestResearch";
  public static String  cstrUrlGetNews                              = "GetNews";
  public static String  cstrUrlGetForexInsider                      = "GetForexInsider";
  																																								    
  // Service URL addresses
  public static String cstrUrlDemoAuthentificationServicePrimary 	= "https://demo1.broker.example/webservices/authenticate/authenticationservice.asmx";
  /**
   * Authentication, profile, rates, research and reporting each have four address fields: demo and
   * live, each with a primary and a secondary on distinct hosts. Leads has only demo hosts and
   * alerts only live hosts, with two fields each.
   */
  public static String cstrUrlDemoAuthentificationServiceSecondary 	= "https://demo2.broker.example/webservices/authenticate/authenticationservice.asmx";
  public static String cstrUrlLiveAuthentificationServicePrimary 	= "https://live2.broker.example/webservices/authenticate/authenticationservice.asmx";
  public static String cstrUrlLiveAuthentificationServiceSecondary 	= "https://live1.broker.example/webservices/authenticate/authenticationservice.asmx";
  
  public static String cstrUrlDemoProfileServicePrimary 	      	= "https://demo1.broker.example/webservices/profile/profileservice.asmx";
  public static String cstrUrlDemoProfileServiceSecondary 	      = "https://demo2.broker.example/webservices/profile/profileservice.asmx";
  public static String cstrUrlLiveProfileServicePrimary 	        = "https://live2.broker.example/webservices/profile/profileservice.asmx";
  public static String cstrUrlLiveProfileServiceSecondary 	      = "https://live1.broker.example/webservices/profile/profileservice.asmx";
  																																								    
  /**
   * Rates lists its live fields before its demo fields, unlike the groups around it; the field
   * names, not the order, tell which is which.
   */
  public static String cstrUrlLiveRatesServicePrimary     	 	    = "https://live2.broker.example/webservices/rates/ratesservice.asmx";
  public static String cstrUrlLiveRatesServiceSecondary 	 	    = "https://live1.broker.example/webservices/rates/ratesservice.asmx";
  public static String cstrUrlDemoRatesServicePrimary     	 	  = "https://demo1.broker.example/webservices/rates/ratesservice.asmx";
  public static String cstrUrlDemoRatesServiceSecondary 	 	    = "https://demo2.broker.example/webservices/rates/ratesservice.asmx";
  
  /**
   * These field names carry neither Demo nor Live, and both values point at demo hosts.
   */
  public static String cstrUrlLeadsServicePrimary        	    = "https://demo1.broker.example/WebServices/Leads/LeadsService.asmx";
  public static String cstrUrlLeadsServiceSecondary 	       	  = "https://demo2.broker.example/WebServices/Leads/LeadsService.asmx";
  
  /**
   * Research and reporting field names drop the Url prefix that the earlier address fields use.
   * setServerUrl picks fields by value, not by name, so it rewrites these all the same.
   */
  public static String cstrDemoResearchServicePrimary     	 	= "https://demo1.broker.example/WebServices/Research/ResearchService.asmx";
  public static String cstrDemoResearchServiceSecondary 		  = "https://demo2.broker.example/WebServices/Research/ResearchService.asmx";
  public static String cstrLiveResearchServicePrimary     	 	= "https://live2.broker.example/WebServices/Research/ResearchService.asmx";
  public static String cstrLiveResearchServiceSecondary 		  = "https://live1.broker.example/WebServices/Research/ResearchService.asmx";

  public static String cstrDemoReportingServicePrimary     		= "https://demo1.broker.example/WebServices/Reporting/ReportingService.asmx";
  public static String cstrDemoReportingServiceSecondary 	    = "https://demo2.broker.example/WebServices/Reporting/ReportingService.asmx";
  public static String cstrLiveReportingServicePrimary     	 	= "https://live2.broker.example/WebServices/Reporting/ReportingService.asmx";
  public static String cstrLiveReportingServiceSecondary 		  = "https://live1.broker.example/WebServices/Reporting/ReportingService.asmx";
  
  /**
   * These values carry an extra path segment after .asmx. setServerUrl keeps everything after the
   * host, so that segment survives the rewrite.
   */
  public static String cstrAlertsServicePrimary     	 	      = "https://live2.broker.example/WebServices/Alerts/AlertsService.asmx/soap11";
  public static String cstrAlertsServiceSecondary 		  	    = "https://live1.broker.example/WebServices/Alerts/AlertsService.asmx/soap11";
    
  /**
   * Uses plain http, which setServerUrl's pattern also accepts. Its trailing slash lets a relative
   * page name be appended directly.
   */
  public static String cstrVideoTutorialsPrefix					= "http://www.tradingsite.example/mobile/";
  /**
   * Web pages rather than service endpoints, but setServerUrl rewrites these too, because it
   * matches any http or https value. After it runs they share one host with the services.
   */
  public static String cstrUrlForgotPasswordDemo 					= "https://demo1.broker.example/mobile/ForgotPassword.aspx";
  public static String cstrUrlForgotPasswordLive 					= "https://live2.broker.example/mobile/ForgotPassword.aspx";
  public static String cstrUrlMyAccount 							= "https://live2.broker.example/mobile/MyAccount.aspx";
  public static String cstrUrlAddFunds 								= "https://live2.broker.example/mobile/AddFunds.aspx";
  public static String cstrUrlSurvey 								= "https://www.tradingsite.example/mobile/survey";
  /** Account id of the live chat host. */
  public static String cstrLiveChatSiteId 							= "00000000";
  /** Chart image of a pair (without '/'), a chart type and an interval. */
  public static String cstrUrlChartService 						= "https://demo1.broker.example/WebServices/Charting/ChartImage.aspx?product=%s&chartType=%s&interval=%d";

  /**
   * Points every fixed service URL above at one server, e.g. "http://127.0.0.1:8080": its scheme,
   * host and port replace those of each URL, the path stays. Set from the "serverUrl" key of
   * assets/application.properties; null leaves the URLs as they are.
   */
  public static void setServerUrl(String serverUrl) {
    // A null or empty argument leaves every field as it is. Any other value is used as given, with
    // no check that it forms a well-formed URL.
    if (serverUrl == null || serverUrl.length() == 0)
      return;
    // getFields returns public fields only, which here is every field, static ones included. The
    // order in which fields come back does not matter, because each rewrite stands alone.
    for (java.lang.reflect.Field field : ClientServerConstants.class.getFields()) {
      try {
        // The null receiver works because every field is static. A field currently holding null
        // fails the instanceof test below and is skipped.
        Object value = field.get(null);
        if (value instanceof String && ((String) value).matches("https?://.*"))
          field.set(null, ((String) value).replaceFirst("^https?://[^/]+", serverUrl.replaceAll("/+$", "")));
      } catch (IllegalAccessException e) {
        // Thrown only when a matching field cannot be read or set. It ends the loop, so fields
        // already visited keep their new values while the rest keep their old ones.
        throw new IllegalStateException(e);
      }
    }
  }
  
  
  /**
   * Key names, not addresses: configurationService, tradingService and chartingService hold no
   * scheme, so setServerUrl leaves them as they are.
   */
  public static String  cstrAuthToken 							                = "Token"; 
  public static String  cstrAuthCustomerName 					              = "customerName"; 
  public static String  cstrAuthConfigurationService 			          = "configurationService"; 
  public static String  cstrAuthTradingService 					            = "tradingService"; 
  public static String  cstrAuthChartingService 					          = "chartingService"; 
  public static String  cstrAuthUserId 					                    = "userID"; 
  public static String  cstrAuthPassword 					                  = "password"; 
  /**
   * LivePassword, password above and Password at cstrKeyPassword are three distinct strings under
   * equals, so none can stand in for another.
   */
  public static String  cstrAuthLiveAccountPassword 					      = "LivePassword"; 
  	
  /**
   * Reply key names for outcome, error number and message. cstrErrorNoSessionExpired holds its
   * number as a String, so any comparison with it has to use the string form of ErrorNo.
   */
  public static String  cstrKeySuccess 							                = "Success"; 
  public static String  cstrKeyErrorNo 							                = "ErrorNo"; 
  public static String  cstrKeyMessage 							                = "Message"; 
  /** ErrorNo of an answer whose token is no longer valid: the request logs in again and is repeated. */
  public static String  cstrErrorNoSessionExpired 					        = "401"; 
  
  /**
   * Keys for chart requests. chartType starts lower-case while the other four start upper-case,
   * and string comparison is case-sensitive.
   */
  public static String  cstrMdProduct                               = "Product";
  public static String  cstrMdContract                              = "Contract";
  public static String  cstrMdType                                  = "Type";
  public static String  cstrMdTimeInterval                          = "TimeInterval";
  public static String  cstrMdChartType                             = "chartType";
  
  public static String  cstrKeyPassword                             = "Password";
  /**
   * Holds the same text as cstrMdProfileName further down. They are separate fields, so
   * reassigning one leaves the other unchanged.
   */
  public static String  cstrMDName 					                        = "Name"; 
  public static String  cstrMDAlerts 					                      = "Alerts"; 
  public static String  cstrMDChat 					                        = "Chat"; 
  public static String  cstrMDFDM 					                        = "FDMReport"; 
  public static String  cstrMDUrl 					                        = "Url"; 
  public static String  cstrMDVisible 				    		              = "Visible"; 
  public static String  cstrMdEnabled                               = "Enabled";
  
  public static String  cstrMdAliasName                             = "AliasName";
  public static String  cstrMdCFD                                   = "CFD";
  public static String  cstrMdDailyClosureExpiryTimeDescription     = "DailyClosureExpiryTimeDescription";
  public static String  cstrMdTradingHours                          = "TradingHours";
  public static String  cstrMdPair                                  = "Pair";
  /**
   * Upper-case keys from BID to COUNTERPAIR are separate strings from mixed-case keys such as Rate
   * or Amount, so keep the case exactly as written.
   */
  public static String  cstrMdBID                                   = "BID";
  public static String  cstrMdOFFER                                 = "OFFER";
  public static String  cstrMdSTATUS                                = "STATUS";
  public static String  cstrMdHIGH                                  = "HIGH";
  public static String  cstrMdLOW                                   = "LOW";
  public static String  cstrMdDECIMALS                              = "DECIMALS";
  public static String  cstrMdNOTATION                              = "NOTATION";
  public static String  cstrMdCLOSINGBID                            = "CLOSINGBID";
  public static String  cstrMdCONTRACTPAIR                          = "CONTRACTPAIR";
  public static String  cstrMdCOUNTERPAIR                           = "COUNTERPAIR";
  public static String  cstrMdUnrealized                            = "Unrealized";
  public static String  cstrMdUSDValue                              = "USDValue";
  public static String  cstrMdCurrencyValue                         = "CurrencyValue";
  public static String  cstrMdAverageRate                           = "AverageRate";
  public static String  cstrMdBaseCurrencyValue                     = "BaseCurrencyValue";
  public static String  cstrMdLimitRate                             = "LimitRate";
  public static String  cstrMdStopRate                              = "StopRate";
  public static String  cstrMdStopLossRate                          = "StopLossRate";
  public static String  cstrMdActivityDate                          = "ActivityDate";
  public static String  cstrMdActivityID                            = "ActivityID";
  public static String  cstrMdReferenceNumber                       = "ReferenceNumber";
  public static String  cstrMdOrderReference                        = "OrderReference";
  public static String  cstrMdBuySell                               = "BuySell";
  public static String  cstrMdBasis                                 = "Basis";
  /**
   * Limit is T and Stop is S, and cstrMdSell below is also S. Because the values are equal, an
   * equals test against cstrMdStop or cstrMdSell gives the same answer, and only the surrounding
   * context tells them apart.
   */
  public static String  cstrMdLimit                                 = "T";
  public static String  cstrMdStop                                  = "S";
  public static String  cstrMdExpiry                                = "Expiry";
  public static String  cstrMdTrailingPoints                        = "TrailingPoints";
  public static String  cstrMdASSP                                  = "ASSP";
  /**
   * Short expiry codes. The rate-alert section holds End_Of_Day and Good_Till_Cancelled as
   * separate, longer values, and the two sets do not compare equal.
   */
  public static String  cstrMdEOD                                   = "EOD";
  public static String  cstrMdGTC                                   = "GTC";
  public static String  cstrMdTypeSNG                               = "SNG";
  public static String  cstrMdTypeOCO                               = "OCO";
  public static String  cstrMdBuy                                   = "B";
  public static String  cstrMdSell                                  = "S";
  public static String  cstrMdRate                                  = "Rate";
  public static String  cstrMdOrderReferenceNumber                  = "OrderReferenceNumber";
  public static String  cstrMdAmount                                = "Amount";
  public static String  cstrMdDealSequence                          = "DealSequence";
  public static String  cstrMdIsBidHigher                           = "IsBidHigher";
  public static String  cstrMdIsOfferHigher                         = "IsOfferHigher";
  public static String  cstrMdIsHigherInCommon                      = "IsHigherInCommon";
  public static String  cstrMdMaxDealAvailable                      = "MaxDealAvailable";
  public static String  cstrMdAvailablePosition                     = "AvailablePosition";
  public static String  cstrMdMarginBalance                         = "MarginBalance";
  public static String  cstrMdPostedMargin                          = "PostedMargin";
  public static String  cstrMdRealizedProfit                        = "RealizedProfit";
  public static String  cstrMdMarginFactor                          = "MarginFactor";
  public static String  cstrMdBasePair                              = "BasePair";
  public static String  cstrMdBlowoutLevel                          = "BlowoutLevel";
  public static String  cstrMdIsNFARegulated                        = "IsNFARegulated";
  /**
   * The field name says SortOrder, but the value is Order, so search by value when tracing its
   * use.
   */
  public static String  cstrMdSortOrder                             = "Order";
  public static String  cstrMdTradeSize                             = "TradeSize";
  public static String  cstrMdBoldIndex                             = "BoldIndex";
  public static String  cstrMdSuperScriptIndex                      = "SuperScriptIndex";
  public static String  cstrMdOrderPipsAway                         = "OrderPipsAway";
  public static String  cstrMdMaxOrderPips                          = "MaxOrderPips";
  public static String  cstrMdSubscribed                            = "Subscribed";
  public static String  cstrMdQuickPair                             = "QuickPair";
  public static String  cstrMdMaxOrderLots                          = "MaxOrderLots";
  public static String  cstrMdMaxTradeLots                          = "MaxTradeLots";
  public static String  cstrMdMaxPosition                           = "MaxPosition";
  public static String  cstrMdCancelOrderPips                       = "CancelOrderPips";
  public static String  cstrMdDecimalPlaces                         = "DecimalPlaces";
  
  /**
   * dealDate and dealId start lower-case. DealID and DealDateTime further down are different
   * strings.
   */
  public static String  cstrMdDealDate                              = "dealDate";
  public static String  cstrMdDealId                                = "dealId";
  
  public static String  cstrMdImage                                 = "Image";
  
    
  
  
  public static String  cstrKeyApplicationName                     = "ApplicationName";
  public static String  cstrKeyIPAddress                           = "IPAddress";
  public static String  cstrKeyMachineName                         = "MachineName";
  public static String  cstrKeyLanguage                            = "Language";
  public static String  cstrKeyAuthenticator                       = "Authenticator";
  
  /**
   * Formatted with one %s, which sits in the path, not the host. setServerUrl still rewrites the
   * host, and the placeholder survives, so String.format with one argument keeps working after the
   * rewrite.
   */
  public static String  cstrMarketUpdates                          = "http://news.broker.example/%s/sessions/content/xml/nohtml/rss.xml";
   
  /**
   * RSS element names, lower-case as in that format. pubDateLocal is outside the standard RSS
   * element set.
   */
  public static String  cstrMdItem                                  = "item";
  public static String  cstrMdTitle                                 = "title";
  public static String  cstrMdDescription                           = "description";
  public static String  cstrMdPubDate                               = "pubDate";
  public static String  cstrMdPubDateLocal                          = "pubDateLocal";
  
  public static String  cstrMdContractExpiryDescription             = "ContractExpiryDescription";
  public static String  cstrMdMinimumTickDescription                = "MinimumTickDescription";
  public static String  cstrMdUnitsPerLotDescription                = "UnitsPerLotDescription";
  public static String  cstrMdOutput                                = "Output";
  public static String  cstrMdHeadLine                              = "HeadLine";
  public static String  cstrMdBody                                  = "Body";
  public static String  cstrMdNewsType                              = "NewsType";
  public static String  cstrMdTimeDate                              = "TimeDate";
  public static String  cstrMdContent                               = "Content";
  public static String  cstrMdPubDateET                             = "PubDateET";
  
  /**
   * startDate and endDate here, and StartDate and EndDate further down, make four separate keys
   * that differ only by case.
   */
  public static String  cstrMdstartDate                             = "startDate";
  public static String  cstrMdendDate                               = "endDate";
  public static String  cstrMdMaxNumOfRecords                       = "MaxNumOfRecords";
  
  public static String  cstrMdResearchType                          = "ReserchType";
  public static String  cstrMdCategory                              = "Category";
  
  public static String  cstrMdRecordCount                           = "RecordCount";
  
  /**
   * Economic calendar keys all begin with c. Field names and values differ in places: ItemName
   * reads cValueName and ItemForecast reads cConsensus.
   */
  public static String  cstrECEventID                               = "cEventID";
  public static String  cstrECItemName                              = "cValueName";
  public static String  cstrECCountry                               = "cCountry";
  public static String  cstrECName                                  = "cName";
  public static String  cstrECReleasedFor                           = "cReleased_For";
  public static String  cstrECReleasedOn                            = "cReleased_On";
  public static String  cstrECDefination                            = "cDefination";
  public static String  cstrECHighlights                            = "cHighlights";
  public static String  cstrECDescription                           = "cDescription";
  public static String  cstrECItemPrefix                            = "cPrefix";
  public static String  cstrECItemSuffix                            = "cSuffix";
  public static String  cstrECItemActual                            = "cActual";
  public static String  cstrECItemPrevious                          = "cPrevious";
  public static String  cstrECItemForecast                          = "cConsensus";
  public static String  cstrECImpact                                = "cImpact";
  
  /**
   * Capitalised counterparts of the lower-case startDate and endDate above. DealID here also
   * differs from dealId above.
   */
  public static String  cstrMdStartDate                             = "StartDate";
  public static String  cstrMdEndDate                               = "EndDate";
  public static String  cstrMdDealID                                = "DealID";
  public static String  cstrMdDealDateTime                          = "DealDateTime";
  public static String  cstrMdConferenceNo                          = "ConferenceNo";
  
  public static String  cstrMdContractCcy                           = "ContractCcy";
  public static String  cstrMdCounterCcy                            = "CounterCcy";
  public static String  cstrMdContractValue                         = "ContractValue";
  public static String  cstrMdDealRate                              = "DealRate";
  public static String  cstrMdRealizedPL                            = "RealizedPL";
  /**
   * The full words Buy and Sell are separate values from cstrMdBuy and cstrMdSell, which hold the
   * single letters B and S.
   */
  public static String  cstrMdRealizedPLBuy                         = "Buy";
  public static String  cstrMdRealizedPLSell                        = "Sell";
  
  public static String  cstrMdEntryDate                             = "EntryDate";
  public static String  cstrMdLogEntry                              = "LogEntry";
  
  
  public static String  cstrMdRolloverDateTime                      = "RolloverDateTime";
  public static String  cstrMdRolloverConfirmationNumber            = "ConfirmationNumber";
  /**
   * Same text as cstrMdProduct and cstrMdContract, held in separate fields, so reassigning one
   * pair does not change the other.
   */
  public static String  cstrMdRolloverProduct                       = "Product";
  public static String  cstrMdRolloverContract                      = "Contract";
  public static String  cstrMdRolloverPreDealRate                   = "PreDealRate";
  public static String  cstrMdRolloverPostDealRate                  = "PostDealRate";
  public static String  cstrMdRolloverRollPoints                    = "RollPoints";
  public static String  cstrMdRolloverUSDRollAmount                 = "USDRollAmount";
  public static String  cstrMdRolloverEODConversionRateInUSD        = "EODConversionRateInUSD";
  public static String  cstrMdRolloverBaseCurrencyRollAmount        = "BaseCurrencyRollAmount";
  public static String  cstrMdRolloverEODConversionRateToBaseCurrency = "EODConversionRateToBaseCurrency";
  
  public static String  cstrMdAccountID                             = "AccountID";
  public static String  cstrMdProfileName                           = "Name";
  /**
   * The field name says EmailAddress, but the value is Email. OldEmailAddress and NewEmailAddress
   * keep their full names.
   */
  public static String  cstrMdEmailAddress                          = "Email";
  public static String  cstrMdOldEmailAddress                       = "OldEmailAddress";
  public static String  cstrMdNewEmailAddress                       = "NewEmailAddress";
  public static String  cstrMdPhone                                 = "Phone";
  public static String  cstrMdFax                                   = "Fax";
  public static String  cstrMdMobile                                = "Mobile";
  public static String  cstrMdSMS                                   = "SMS";
  public static String  cstrMdSMSAddress                            = "SMSAddress";
  /**
   * Address1 and AddressLine1, Address2 and AddressLine2, and Zip and ZipCode further down are
   * distinct key pairs, not aliases.
   */
  public static String  cstrMdAddress1                              = "Address1";
  public static String  cstrMdAddress2                              = "Address2";
  public static String  cstrMdAddressLine1                          = "AddressLine1";
  public static String  cstrMdAddressLine2                          = "AddressLine2";
  public static String  cstrMdCity                                  = "City";
  public static String  cstrMdState                                 = "State";
  public static String  cstrMdZip                                   = "Zip";
  public static String  cstrMdZipCode                               = "ZipCode";
  public static String  cstrMdCountry                               = "Country";
  /**
   * The str prefix is part of the key text itself.
   */
  public static String  cstrMdstrNewPassword                        = "strNewPassword";
  public static String  cstrMdstrOldPassword                        = "strOldPassword";
  
  public static String  cstrMdCriteria                              = "Criteria";
  public static String  cstrMdAtBelow                               = "At_or_Below";
  public static String  cstrMdAtAbove                               = "At_or_Above";
  public static String  cstrMdCurrencyPair                          = "CurrencyPair";
  public static String  cstrMdFillRate                              = "FillRate";
  /**
   * Lower-case rate, criteria and expiry sit beside the capitalised Rate, Criteria and Expiry
   * earlier in the class, and each case form is a separate string.
   */
  public static String  cstrMdrate                                  = "rate";
  public static String  cstrMdcriteria                              = "criteria";
  public static String  cstrMdexpiry                                = "expiry";
  public static String  cstrMdnotificationAddress                   = "notificationAddress";
  public static String  cstrMdnotificationMethod                    = "notificationMethod";
  public static String  cstrMdBy_Email                              = "By_Email";
  public static String  cstrMdGood_Till_Cancelled                   = "Good_Till_Cancelled";
  public static String  cstrMdEnd_Of_Day                            = "End_Of_Day";
 
  /**
   * AlertID and alertID differ only by case and are separate keys.
   */
  public static String  cstrMdAlertID                               = "AlertID";
  public static String  cstrMdalertID                               = "alertID";
  public static String  cstrMdproduct                               = "product";
  public static String  cstrMdAlertStatus                           = "Status";
  public static String  cstrMdAlertStatusSent                       = "Sent";
  

  /**
   * The braces are part of the text, so an equals test against this matches only that exact
   * string, not an empty string or null.
   */
  public static String  cstrNoValue                                 = "anyType{}";
	  
}
