package com.google.firebase.icing;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int allowShortcuts = 2130903083;
        public static final int contentProviderUri = 2130903283;
        public static final int corpusId = 2130903299;
        public static final int corpusVersion = 2130903300;
        public static final int defaultIntentAction = 2130903326;
        public static final int defaultIntentActivity = 2130903327;
        public static final int defaultIntentData = 2130903328;
        public static final int documentMaxAgeSecs = 2130903344;
        public static final int featureType = 2130903411;
        public static final int indexPrefixes = 2130903484;
        public static final int inputEnabled = 2130903491;
        public static final int noIndex = 2130903701;
        public static final int paramName = 2130903723;
        public static final int paramValue = 2130903724;
        public static final int perAccountTemplate = 2130903732;
        public static final int schemaOrgProperty = 2130903775;
        public static final int schemaOrgType = 2130903776;
        public static final int searchEnabled = 2130903781;
        public static final int searchLabel = 2130903784;
        public static final int sectionContent = 2130903786;
        public static final int sectionFormat = 2130903787;
        public static final int sectionId = 2130903788;
        public static final int sectionType = 2130903789;
        public static final int sectionWeight = 2130903790;
        public static final int semanticallySearchable = 2130903796;
        public static final int settingsDescription = 2130903797;
        public static final int sourceClass = 2130903820;
        public static final int subsectionSeparator = 2130903848;
        public static final int toAddressesSection = 2130903954;
        public static final int trimmable = 2130903982;
        public static final int userInputSection = 2130903987;
        public static final int userInputTag = 2130903988;
        public static final int userInputValue = 2130903989;

        private attr() {
        }
    }

    public static final class id {
        public static final int contact = 2131230914;
        public static final int date = 2131230979;
        public static final int demote_common_words = 2131230990;
        public static final int demote_rfc822_hostnames = 2131230991;
        public static final int email = 2131231019;
        public static final int html = 2131231080;
        public static final int icon_uri = 2131231101;
        public static final int index_entity_types = 2131231161;
        public static final int instant_message = 2131231164;
        public static final int intent_action = 2131231165;
        public static final int intent_activity = 2131231166;
        public static final int intent_data = 2131231167;
        public static final int intent_data_id = 2131231168;
        public static final int intent_extra_data = 2131231169;
        public static final int large_icon_uri = 2131231181;
        public static final int match_global_nicknames = 2131231245;
        public static final int omnibox_title_section = 2131231356;
        public static final int omnibox_url_section = 2131231357;
        public static final int plain = 2131231380;
        public static final int rfc822 = 2131231405;
        public static final int text1 = 2131231501;
        public static final int text2 = 2131231502;
        public static final int thing_proto = 2131231517;
        public static final int url = 2131231592;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] AppDataSearch = new int[0];
        public static final int Corpus_contentProviderUri = 0;
        public static final int Corpus_corpusId = 1;
        public static final int Corpus_corpusVersion = 2;
        public static final int Corpus_documentMaxAgeSecs = 3;
        public static final int Corpus_perAccountTemplate = 4;
        public static final int Corpus_schemaOrgType = 5;
        public static final int Corpus_semanticallySearchable = 6;
        public static final int Corpus_trimmable = 7;
        public static final int[] Corpus = {R.attr.contentProviderUri, R.attr.corpusId, R.attr.corpusVersion, R.attr.documentMaxAgeSecs, R.attr.perAccountTemplate, R.attr.schemaOrgType, R.attr.semanticallySearchable, R.attr.trimmable};
        public static final int FeatureParam_paramName = 0;
        public static final int FeatureParam_paramValue = 1;
        public static final int[] FeatureParam = {R.attr.paramName, R.attr.paramValue};
        public static final int GlobalSearchCorpus_allowShortcuts = 0;
        public static final int[] GlobalSearchCorpus = {R.attr.allowShortcuts};
        public static final int GlobalSearchSection_sectionContent = 0;
        public static final int GlobalSearchSection_sectionType = 1;
        public static final int[] GlobalSearchSection = {R.attr.sectionContent, R.attr.sectionType};
        public static final int GlobalSearch_defaultIntentAction = 0;
        public static final int GlobalSearch_defaultIntentActivity = 1;
        public static final int GlobalSearch_defaultIntentData = 2;
        public static final int GlobalSearch_searchEnabled = 3;
        public static final int GlobalSearch_searchLabel = 4;
        public static final int GlobalSearch_settingsDescription = 5;
        public static final int[] GlobalSearch = {R.attr.defaultIntentAction, R.attr.defaultIntentActivity, R.attr.defaultIntentData, R.attr.searchEnabled, R.attr.searchLabel, R.attr.settingsDescription};
        public static final int IMECorpus_inputEnabled = 0;
        public static final int IMECorpus_sourceClass = 1;
        public static final int IMECorpus_toAddressesSection = 2;
        public static final int IMECorpus_userInputSection = 3;
        public static final int IMECorpus_userInputTag = 4;
        public static final int IMECorpus_userInputValue = 5;
        public static final int[] IMECorpus = {R.attr.inputEnabled, R.attr.sourceClass, R.attr.toAddressesSection, R.attr.userInputSection, R.attr.userInputTag, R.attr.userInputValue};
        public static final int SectionFeature_featureType = 0;
        public static final int[] SectionFeature = {R.attr.featureType};
        public static final int Section_indexPrefixes = 0;
        public static final int Section_noIndex = 1;
        public static final int Section_schemaOrgProperty = 2;
        public static final int Section_sectionFormat = 3;
        public static final int Section_sectionId = 4;
        public static final int Section_sectionWeight = 5;
        public static final int Section_subsectionSeparator = 6;
        public static final int[] Section = {R.attr.indexPrefixes, R.attr.noIndex, R.attr.schemaOrgProperty, R.attr.sectionFormat, R.attr.sectionId, R.attr.sectionWeight, R.attr.subsectionSeparator};

        private styleable() {
        }
    }
}
