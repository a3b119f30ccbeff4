[{"title":"城市","type":"chenshi","imageurl":"chenshi.jpg"},
{"title":"画报","type":"huabao","imageurl":"huabao.jpg"},
{"title":"人物","type":"renwu","imageurl":"renwu.jpg"},
{"title":"生活","type":"shenghuo","imageurl":"shenghuo.jpg"}]
