[{"id":1,"title":"天气通","desc":"每天的天气预报","imageurl":"app1.jpg","downloadurl":"app1.apk","descimage":"app1.jpg"},
{"id":2,"title":"记事本","desc":"随手记下要做的事","imageurl":"app2.jpg","downloadurl":"app2.apk","descimage":"app2.jpg"}]
