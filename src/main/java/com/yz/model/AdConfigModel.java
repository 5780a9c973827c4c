/*
 * Holds a config answer's list of ad groups and turns it into a protobuf-micro message by storing
 * the whole list as one JSON string in field 1. writeTo and getSerializedSize each run Gson over
 * the list again, so both must see the same groups. mergeFrom reads that string back through Gson.
 */
package com.yz.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;
import com.yz.model.AdGroupModel.AdGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad config answer: every place's group. Cached as a message whose field 1 holds the groups as
 * JSON.
 */
public class AdConfigModel {

    public static class AdConfigResponse extends MessageMicro {
        private List<AdGroup> groups = new ArrayList<AdGroup>();

        public void addGroup(AdGroup group) {
            groups.add(group);
        }

        public int getGroupsCount() {
            return groups.size();
        }

        public List<AdGroup> getGroupsList() {
            return groups;
        }

        private String groupsJson() {
            return new Gson().toJson(groups);
        }

        @Override
        public void writeTo(final CodedOutputStreamMicro output) throws IOException {
            output.writeString(1, groupsJson());
        }

        @Override
        public int getCachedSize() {
            // No size is cached; each call serializes the groups to JSON again.
            return getSerializedSize();
        }

        @Override
        public int getSerializedSize() {
            return CodedOutputStreamMicro.computeStringSize(1, groupsJson());
        }

        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                if (tag == 10) {
                    // Tag 10 is field 1 with wire type 2 (1 << 3 | 2); a later field-1 value
                    // replaces the list rather than adding to it.
                    groups = new Gson().fromJson(input.readString(), new TypeToken<List<AdGroup>>() {
                    }.getType());
                } else if (!parseUnknownField(input, tag)) {
                    // When parseUnknownField says the field can't be skipped, reading stops and
                    // the groups read so far are kept.
                    return this;
                }
            }
            return this;
        }
    }
}
